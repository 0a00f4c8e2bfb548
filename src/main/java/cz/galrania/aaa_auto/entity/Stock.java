/*
 * Stock entry with country, currency and phone that Gson parses and ActiveAndroid stores in table
 * Stocks, using the same names for JSON keys and columns.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Stocks")
public class Stock extends com.activeandroid.Model {

    /**
     * countryID is unique with REPLACE, so saving stocks again overwrites the row stored for each
     * country.
     */
    @Column(name = "countryID", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("countryID")
    private String mCountryId;
    @Column(name = "countryName")
    @SerializedName("countryName")
    private String mCountryName;
    @Column(name = "currencyID")
    @SerializedName("currencyID")
    private String mCurrencyId;
    @Column(name = "currencyName")
    @SerializedName("currencyName")
    private String mCurrencyName;
    @Column(name = "phone")
    @SerializedName("phone")
    private String mPhone;


    /**
     * Getters only: the fields are filled by Gson when parsing or by ActiveAndroid when loading.
     */
    public String getCountryId() {
        return mCountryId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getCurrencyId() {
        return mCurrencyId;
    }

    public String getCurrencyName() {
        return mCurrencyName;
    }

    public String getPhone() {
        return mPhone;
    }
}
