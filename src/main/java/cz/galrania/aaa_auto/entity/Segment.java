/*
 * Holds one segment as Gson parses it from the API, with the JSON key named in each
 * @SerializedName mapped to its field. Most values stay strings as received, including id,
 * priority and count, so callers needing numbers must parse them and handle null when a key is
 * absent. The nested params object is parsed into a SegmentParams through that class's own
 * annotated fields.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Segment entity. Used for parsing segment entities from API.
 *
 */
public class Segment {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("imageIOS")
    private String mImageIOS;

    @SerializedName("imageAndroid")
    private String mImageAndroid;

    @SerializedName("params")
    private SegmentParams mParams;

    @SerializedName("id")
    private String mId;

    /**
     * Kept as a String, so sorting on it is text order, e.g. "10" comes before "9", unless it is
     * parsed to a number first.
     */
    @SerializedName("priority")
    private String mPriority;

    @SerializedName("count")
    private String mCount;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImageIOS() {
        return mImageIOS;
    }

    public void setImageIOS(String imageIOS) {
        mImageIOS = imageIOS;
    }

    public String getImageAndroid() {
        return mImageAndroid;
    }

    public void setImageAndroid(String imageAndroid) {
        mImageAndroid = imageAndroid;
    }

    public SegmentParams getParams() {
        return mParams;
    }

    public void setParams(SegmentParams params) {
        mParams = params;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPriority() {
        return mPriority;
    }

    public void setPriority(String priority) {
        mPriority = priority;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        mCount = count;
    }
}
