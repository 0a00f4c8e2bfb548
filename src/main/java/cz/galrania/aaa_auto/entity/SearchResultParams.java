/*
 * Holds one car's details in flat form, filled either by copying a Car in the constructor or by
 * Gson, which maps each @SerializedName key onto its m-prefixed field. The constructor copies the
 * Car's scalar fields one by one, turns the CarImage list into plain URL strings through
 * getImagesUrl, and marks the entry with mCarPark set to true. Getters and setters read and write
 * the fields directly with no checks. The class is Serializable, so instances can also travel as
 * Java serialized objects.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultParams implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes; changing
     * this value makes earlier serialized streams fail with InvalidClassException when read back.
     */
    private static final long serialVersionUID = -2913183147276717547L;

    @SerializedName("carID")
    private String mCarID;

    @SerializedName("brand")
    private String mBrand;

    @SerializedName("model")
    private String mModel;

    @SerializedName("coachwork")
    private String mCoachwork;

    /**
     * The four month and advance bounds are not set by the constructor and have no setters, so
     * they stay 0 unless Gson fills them from JSON.
     */
    @SerializedName("minMonths")
    private int mMinMonths;

    @SerializedName("maxMonths")
    private int mMaxMonths;

    @SerializedName("minAdvance")
    private int mMinAdvance;

    @SerializedName("maxAdvance")
    private int mMaxAdvance;

    @SerializedName("year")
    private int mYear;

    @SerializedName("performance")
    private int mPerformance;

    @SerializedName("price")
    private int mPrice;

    @SerializedName("priceWithoutVAT")
    private int mPriceWithoutVAT;

    @SerializedName("priceVAT")
    private int mPriceVAT;

    @SerializedName("leasingPrice")
    private int mLeasingPrice;

    @SerializedName("mileage")
    private int mMileage;

    @SerializedName("engine")
    private String mEngine;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("gearbox")
    private String mGearbox;

    @SerializedName("fuel")
    private String mFuel;

    @SerializedName("dph")
    private boolean mDph;

    @SerializedName("drive4x4")
    private int mDrive4x4;

    @SerializedName("color")
    private String mColor;

    @SerializedName("stk")
    private String mStk;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("thumbnail")
    private String mThumbnail;

    @SerializedName("image")
    private ArrayList<String> mImage;

    private boolean mCarPark;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("features")
    private String mFeatures;

    /**
     * Also unannotated, so its Gson key is mPosition; the constructor leaves it at 0 and only
     * setPosition changes it.
     */
    private int mPosition;

    @SerializedName("regfee")
    private float mRegfee;

    @SerializedName("leasing")
    private boolean mLeasing;
    /**
     * The constructor replaces this empty list with whatever car.getFeaturesCompare() returns, so
     * the initializer does not decide the value held by constructed instances.
     */
    @SerializedName("featuresCompare")
    private List<FeaturesCompare> mFeaturesCompare = new ArrayList<FeaturesCompare>();

    /**
     * Requires a non-null car and copies it field by field; images go through getImagesUrl, while
     * the feature list is stored as the same reference the Car getter returned, with no copy made
     * here.
     */
    public SearchResultParams(Car car){
        mCarID = car.getCarID();
        mBrand = car.getBrand();
        mModel = car.getModel();
        mCoachwork = car.getCoachwork();
        mYear = car.getYear();
        mPerformance = car.getPerformance();
        mPrice = car.getPrice();
        mPriceWithoutVAT = car.getPriceWithoutVAT();
        mPriceVAT = car.getPriceVAT();
        mLeasingPrice = car.getLeasingPrice();
        mMileage = car.getMileage();
        mEngine = car.getEngine();
        mCategory = car.getCategory();
        mGearbox = car.getGearbox();
        mFuel = car.getFuel();
        mDph = car.isDph();
        mDrive4x4 = car.getDrive4x4();
        mColor = car.getColor();
        mStk = car.getStk();
        mDescription = car.getDescription();
        mThumbnail = car.getThumbnail();
        // Throws NullPointerException if car.getImages() returns null, because the loop in
        // getImagesUrl iterates the list directly.
        mImage = getImagesUrl(car.getImages());
        // Set for every object built from a Car; an object built by Gson keeps false unless its
        // JSON carries an mCarPark key.
        mCarPark = true;
        mUrl = car.getUrl();
        mFeatures = car.getFeatures();
        mRegfee = car.getRegfee();
        mLeasing = car.isLeasing();
        mFeaturesCompare = car.getFeaturesCompare();
    }

    /**
     * Maps each CarImage to its URL string in the same order; for example, two images give a
     * two-element list. An empty input gives an empty list, and a null element throws
     * NullPointerException at getUrl.
     */
    private ArrayList<String> getImagesUrl(List<CarImage> images){
        ArrayList<String> url = new ArrayList<String>();
        for(CarImage carImage : images){
            url.add(carImage.getUrl());
        }
        return url;
    }

    public String getCarID() {
        return mCarID;
    }

    public void setCarID(String carID) {
        this.mCarID = carID;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        this.mBrand = brand;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(String coachwork) {
        this.mCoachwork = coachwork;
    }

    public int getMinMonths() {
        return mMinMonths;
    }

    public int getMaxMonths() {
        return mMaxMonths;
    }

    public int getMinAdvance() {
        return mMinAdvance;
    }

    public int getMaxAdvance() {
        return mMaxAdvance;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public int getPerformance() {
        return mPerformance;
    }

    public void setPerformance(int performance) {
        this.mPerformance = performance;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        this.mPrice = price;
    }

    public int getPriceWithoutVAT() {
        return mPriceWithoutVAT;
    }

    public void setPriceWithoutVAT(int priceWithoutVAT) {
        this.mPriceWithoutVAT = priceWithoutVAT;
    }

    public int getLeasingPrice() {
        return mLeasingPrice;
    }

    public void setLeasingPrice(int leasingPrice) {
        this.mLeasingPrice = leasingPrice;
    }

    public int getMileage() {
        return mMileage;
    }

    public void setMileage(int mileage) {
        this.mMileage = mileage;
    }

    public String getEngine() {
        return mEngine;
    }

    public void setEngine(String engine) {
        this.mEngine = engine;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getGearbox() {
        return mGearbox;
    }

    public void setGearbox(String gearbox) {
        this.mGearbox = gearbox;
    }

    public String getFuel() {
        return mFuel;
    }

    public void setFuel(String fuel) {
        this.mFuel = fuel;
    }

    public boolean isDph() {
        return mDph;
    }

    public void setDph(boolean dph) {
        this.mDph = dph;
    }

    public int getDrive4x4() {
        return mDrive4x4;
    }

    public void setDrive4x4(int drive4x4) {
        this.mDrive4x4 = drive4x4;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public String getStk() {
        return mStk;
    }

    public void setStk(String stk) {
        this.mStk = stk;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public ArrayList<String> getImage() {
        return mImage;
    }

    public void setImage(ArrayList<String> image) {
        this.mImage = image;
    }

    public boolean isCarPark() {
        return mCarPark;
    }

    public void setCarPark(boolean carPark) {
        this.mCarPark = carPark;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getFeatures() {
        return mFeatures;
    }

    public void setFeatures(String features) {
        this.mFeatures = features;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getPriceVAT() {
        return mPriceVAT;
    }

    public void setPriceVAT(int priceVAT) {
        this.mPriceVAT = priceVAT;
    }

    public float getRegfee() {
        return mRegfee;
    }

    public void setRegfee(float regfee) {
        this.mRegfee = regfee;
    }

    public boolean isLeasing() {
        return mLeasing;
    }

    public void setLeasing(boolean leasing) {
        this.mLeasing = leasing;
    }

    /**
     * Returns the stored list itself; on a constructed instance this is the same list the source
     * Car's getter returned.
     */
    public List<FeaturesCompare> getFeaturesCompare() {
        return mFeaturesCompare;
    }

    public void setFeaturesCompare(List<FeaturesCompare> featuresCompare) {
        this.mFeaturesCompare = featuresCompare;
    }
}
