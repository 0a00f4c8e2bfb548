/*
 * Gson target for a response whose "results" array becomes a list; with no initializer, the list
 * stays null when that key is absent.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {

    @SerializedName("results")
    private ArrayList<SearchResultParams> mParams;

    public ArrayList<SearchResultParams> getParams() {
        return mParams;
    }

    public void setParams(ArrayList<SearchResultParams> params) {
        this.mParams = params;
    }
}
