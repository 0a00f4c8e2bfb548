/*
 * Holds the filter values attached to a segment, parsed by Gson from a segment's nested params
 * object. Most fields are ints, so a key missing from the JSON leaves 0 rather than null, and
 * callers cannot tell an absent filter from an explicit 0. The getters and setters only read and
 * write the fields and apply no range checks.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Segment param entity. Used for parsing segment params from API.
 *
 */
public class SegmentParams {

    /**
     * Gson throws JsonSyntaxException if the API sends non-numeric text for any int field here, so
     * one bad value makes parsing of the whole response fail.
     */
    @SerializedName("brand")
    private int mBrand;

    /**
     * Nothing enforces minYear <= maxYear; a pair such as 2015 and 2010 is stored exactly as
     * received.
     */
    @SerializedName("minYear")
    private int mMinYear;

    @SerializedName("maxYear")
    private int mMaxYear;

    @SerializedName("drive4x4")
    private int mDrive4x4;

    /**
     * Unlike the int filters, coachwork and gearbox are strings, so they stay null, not 0, when
     * the key is absent.
     */
    @SerializedName("coachwork")
    private String mCoachwork;

    @SerializedName("gearbox")
    private String mGearbox;

    @SerializedName("category")
    private int mCategory;

    @SerializedName("color")
    private int mColor;

    @SerializedName("fuel")
    private int mFuel;

    @SerializedName("navigation")
    private int mNavigation;

    @SerializedName("xenon")
    private int mXenon;

    @SerializedName("dph")
    private int mDph;

    @SerializedName("mileage")
    private int mMileage;

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getNavigation() {
        return mNavigation;
    }

    public void setNavigation(int navigation) {
        mNavigation = navigation;
    }

    public int getXenon() {
        return mXenon;
    }

    public void setXenon(int xenon) {
        mXenon = xenon;
    }

    public int getDph() {
        return mDph;
    }

    public void setDph(int dph) {
        mDph = dph;
    }

    public int getDrive4x4() {
        return mDrive4x4;
    }

    public void setDrive4x4(int drive4x4) {
        mDrive4x4 = drive4x4;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public String getGearbox() {
        return mGearbox;
    }

    public void setGearbox(String gearbox) {
        mGearbox = gearbox;
    }

    public String getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(String coachwork) {
        mCoachwork = coachwork;
    }

    public int getFuel() {
        return mFuel;
    }

    public void setFuel(int fuel) {
        mFuel = fuel;
    }

    public int getMinYear() {
        return mMinYear;
    }

    public void setMinYear(int minYear) {
        mMinYear = minYear;
    }

    public int getMaxYear() {
        return mMaxYear;
    }

    public void setMaxYear(int maxYear) {
        mMaxYear = maxYear;
    }

    public int getMileage() {
        return mMileage;
    }

    public void setMileage(int mileage) {
        mMileage = mileage;
    }

    public int getBrand() {
        return mBrand;
    }

    public void setBrand(int brand) {
        mBrand = brand;
    }
}
