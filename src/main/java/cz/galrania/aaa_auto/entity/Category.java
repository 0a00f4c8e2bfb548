/*
 * A Serializable category with an int id and a name, filled by Gson from id and name, or copied
 * from a CategoryDb row or another Category; it has no id-only constructor.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    public Category(CategoryDb categoryDb) {
        mId = categoryDb.getCategoryId();
        mName = categoryDb.getName();
    }

    public Category(Category category) {
        mId = category.getId();
        mName = category.getName();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
