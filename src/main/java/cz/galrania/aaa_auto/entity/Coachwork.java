/*
 * A Serializable coachwork option whose id is text, not a number, filled by Gson from id and name,
 * or copied from a CoachworkDb row or another Coachwork.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coachwork implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public Coachwork(CoachworkDb coachworkDb) {
        mId = coachworkDb.getCoachworkId();
        mName = coachworkDb.getName();
    }

    public Coachwork(Coachwork coachwork) {
        mId = coachwork.getId();
        mName = coachwork.getName();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
