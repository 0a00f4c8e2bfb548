/*
 * Gson body with a single "timeStamp" string, which the constructor sets and nothing here reads.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class TimeStamp {

    @SerializedName("timeStamp")
    private String mTimeStamp;

    public TimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

}
