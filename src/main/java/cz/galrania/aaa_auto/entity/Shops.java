/*
 * Gson wrapper for a response whose "shops" key holds the shop list.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Shops {

    /**
     * Starts as an empty list, so getShops returns a list when the key is absent from the JSON.
     */
    @SerializedName("shops")
    private ArrayList<Shop> mShops = new ArrayList<>();

    public ArrayList<Shop> getShops() {
        return mShops;
    }

    public void setShops(ArrayList<Shop> shops) {
        this.mShops = shops;
    }
}
