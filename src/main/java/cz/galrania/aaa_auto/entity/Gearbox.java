/*
 * A Serializable gearbox option whose id is a String, mapped by Gson from id and name, and created
 * in code from a GearboxDb row or by copying another Gearbox.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gearbox implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public Gearbox(GearboxDb gearboxDb) {
        mId = gearboxDb.getGearboxId();
        mName = gearboxDb.getName();
    }

    public Gearbox(Gearbox gearbox) {
        mId = gearbox.getId();
        mName = gearbox.getName();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
