/*
 * A shop as Gson reads it from JSON (shopId, name, address parts, email, phone, open and
 * coordinates), or rebuilt from a stored ShopDb row. It is Serializable. Name, address parts and
 * coordinates have setters, so code can fill or adjust a Shop after it is created. Shop id, email,
 * phone and open have no setter, so only Gson or the ShopDb constructor fill them.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shop implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is text and has no setter.
     */
    @SerializedName("shopId")
    private String mShopId;
    @SerializedName("name")
    private String mName;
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
    @SerializedName("open")
    private String mOpen;
    /**
     * The coordinates are floats; 0 is what a missing JSON key or the empty constructor leaves.
     */
    @SerializedName("latitude")
    private float mLatitude;
    @SerializedName("longitude")
    private float mLongitude;

    /**
     * An empty Shop for callers that fill it through the setters; every field starts as null or 0.
     */
    public Shop() {
    }

    /**
     * Copies every stored column of the row; the distance is not kept.
     */
    public Shop(ShopDb shop) {
        mShopId = shop.getShopId();
        mName = shop.getName();
        mCity = shop.getCity();
        mStreet = shop.getStreet();
        mPostal = shop.getPostal();
        mEmail = shop.getEmail();
        mPhone = shop.getPhone();
        mOpen = shop.getOpen();
        mLatitude = shop.getLatitude();
        mLongitude = shop.getLongitude();
    }

    public String getShopId() {
        return mShopId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getPostal() {
        return mPostal;
    }

    public void setPostal(String postal) {
        mPostal = postal;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getOpen() {
        return mOpen;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }
}
