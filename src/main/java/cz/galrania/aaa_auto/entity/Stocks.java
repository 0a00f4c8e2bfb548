/*
 * Gson wrapper that holds the stock list under "stocks". The list starts empty and has no setter.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Stocks {
    @SerializedName("stocks")
    private ArrayList<Stock> mStocks = new ArrayList<>();

    public ArrayList<Stock> getStocks() {
        return mStocks;
    }


}
