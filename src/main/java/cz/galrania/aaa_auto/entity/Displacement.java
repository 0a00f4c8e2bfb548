/*
 * A Serializable displacement option with an int id and a title, read by Gson from id and title or
 * built from a DisplacementDb row.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Displacement implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Only the id is set; id 0 stands for "doesn't matter".
     */
    public Displacement(int id) {
        // mTitle stays null for an id-only instance.
        mId = id;
    }

    public Displacement(DisplacementDb displacementDb) {
        mId = displacementDb.getDisplacementId();
        mTitle = displacementDb.getTitle();
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
