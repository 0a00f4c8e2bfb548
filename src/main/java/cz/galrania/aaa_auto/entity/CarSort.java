/*
 * A Serializable sort option with an id and a name, created directly or from a CarSortDb row; the
 * JSON keys id and name map onto its fields.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarSort implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    public CarSort(int id, String name) {
        mId = id;
        mName = name;
    }

    public CarSort(CarSortDb sortDb) {
        mId = sortDb.getSortId();
        mName = sortDb.getName();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
