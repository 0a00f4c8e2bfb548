/*
 * Gson request body that carries only an ApiSelectParams under "params", without the skip, take
 * and sort fields of SelectSearchParams.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectSearchParamsCount implements Serializable {

    private static final long serialVersionUID = -5862369814257524223L;

    @SerializedName("params")
    private ApiSelectParams mSelectParams;

    public ApiSelectParams getSelectParams() {
        return mSelectParams;
    }

    public void setSelectParams(ApiSelectParams selectParams) {
        this.mSelectParams = selectParams;
    }

}
