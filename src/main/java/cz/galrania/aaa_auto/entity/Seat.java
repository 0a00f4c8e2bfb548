/*
 * A Serializable seat option with an int id and a title, mapped by Gson from id and title or built
 * from a SeatDb row.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Seat implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Only the id is set; id 0 stands for "doesn't matter".
     */
    public Seat(int id) {
        // The title remains null when only the id is given.
        mId = id;
    }

    public Seat(SeatDb seatDb) {
        mId = seatDb.getSeatId();
        mTitle = seatDb.getTitle();
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
