/*
 * Gson maps the head office JSON (address, email, phone and coordinates) onto these fields; the
 * class has getters only, and ContactDb's constructor copies each of them into a row.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The head office contact.
 */
public class Contact {

    @SerializedName("city")
    private String mCity;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("postal")
    private String mPostal;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("phone")
    private String mPhone;

    /**
     * The coordinates are floats, and a key missing from the JSON leaves them at 0.
     */
    @SerializedName("latitude")
    private float mLatitude;

    @SerializedName("longitude")
    private float mLongitude;

    public String getCity() {
        return mCity;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getPostal() {
        return mPostal;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }
}
