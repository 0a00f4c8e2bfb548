/*
 * A Serializable fuel option with an int id and a name, mapped by Gson from id and name; it can be
 * built from an id alone, from a FuelDb row, or from another Fuel.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fuel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    /**
     * Only the id is set; id 0 stands for "doesn't matter".
     */
    public Fuel(int id) {
        // mName stays null here.
        mId = id;
    }

    public Fuel(FuelDb fuelDb) {
        mId = fuelDb.getFuelId();
        mName = fuelDb.getName();
    }

    public Fuel(Fuel fuel) {
        mId = fuel.getId();
        mName = fuel.getName();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
