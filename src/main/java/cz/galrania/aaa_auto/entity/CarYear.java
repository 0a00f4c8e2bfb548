/*
 * A Serializable year option keyed by an int id with a display title, read by Gson from id and
 * title, or rebuilt from a YearDb row or from another CarYear.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarYear implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Only the id is set; id 0 stands for "doesn't matter".
     */
    public CarYear(int id) {
        mId = id;
    }

    public CarYear(YearDb carYearDb) {
        mId = carYearDb.getYearId();
        mTitle = carYearDb.getTitle();
    }

    /**
     * Copy constructor; the source must not be null, since its getters are called.
     */
    public CarYear(CarYear carYear) {
        mId = carYear.getId();
        mTitle = carYear.getTitle();
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
