/*
 * Gson body with skip, take and a timeStamp string, all passed to the constructor. Only skip can
 * change afterwards.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class TimeStampTake {

    @SerializedName("skip")
    private int mSkip;
    @SerializedName("take")
    private int mTake;
    @SerializedName("timeStamp")
    private String mTimeStamp;

    public TimeStampTake(int skip, int take, String timeStamp) {
        mSkip = skip;
        mTake = take;
        mTimeStamp = timeStamp;
    }

    /**
     * Lets one instance be reused with a new skip while take and timeStamp stay fixed.
     */
    public void setSkip(int skip) {
        mSkip = skip;
    }

    public int getSkip() {
        return mSkip;
    }
}
