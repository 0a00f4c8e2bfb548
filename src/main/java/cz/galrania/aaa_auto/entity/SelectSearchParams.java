/*
 * Gson request body that wraps an ApiSelectParams under "params", together with skip, take and
 * sort integers.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectSearchParams implements Serializable {

    private static final long serialVersionUID = 6168606689693308215L;

    @SerializedName("params")
    private ApiSelectParams mSelectParams;
    /**
     * Ints that are never set serialize as 0.
     */
    @SerializedName("skip")
    private int mSkip;
    @SerializedName("take")
    private int mTake;
    @SerializedName("sort")
    private int mSort;


    public ApiSelectParams getSelectParams() {
        return mSelectParams;
    }

    public void setSelectParams(ApiSelectParams selectParams) {
        this.mSelectParams = selectParams;
    }

    public int getSkip() {
        return mSkip;
    }

    public void setSkip(int skip) {
        this.mSkip = skip;
    }

    public int getTake() {
        return mTake;
    }

    public void setTake(int take) {
        this.mTake = take;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        this.mSort = sort;
    }
}
