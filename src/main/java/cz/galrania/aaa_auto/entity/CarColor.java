/*
 * A Serializable color option that Gson maps from id and name; code can also build it from a
 * stored ColorDb row, from another CarColor, or from just an id.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarColor implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    /**
     * Only the id is set; id 0 stands for "doesn't matter".
     */
    public CarColor(int id) {
        // mName stays null here, so a color made only from an id has no name.
        mId = id;
    }

    public CarColor(ColorDb carColorDb) {
        mId = carColorDb.getColorId();
        mName = carColorDb.getName();
    }

    public CarColor(CarColor carColor) {
        mId = carColor.getId();
        mName = carColor.getName();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
