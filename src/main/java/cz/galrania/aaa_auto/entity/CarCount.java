package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Number of cars matching the search parameters.
 */
public class CarCount {

    @SerializedName("count")
    private int mCount;

    public int getCount() {
        return mCount;
    }
}
