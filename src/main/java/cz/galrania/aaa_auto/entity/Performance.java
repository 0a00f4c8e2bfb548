/*
 * A Serializable performance option with an int id and a title, mapped by Gson from id and title
 * or built from a PerformanceDb row.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Performance implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Only the id is set; id 0 stands for "doesn't matter".
     */
    public Performance(int id) {
        // The title is left null; only the id is known.
        mId = id;
    }

    public Performance(PerformanceDb performanceDb) {
        mId = performanceDb.getPerformanceId();
        mTitle = performanceDb.getTitle();
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
