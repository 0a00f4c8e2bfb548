/*
 * Holds a car search filter as a Serializable object that Gson writes with the SerializedName
 * keys. The SelectParams constructor flattens the user's selection. Each chosen option object
 * becomes its id, and an unchosen one becomes 0, or null for the two string-valued fields
 * coachwork and gearbox. Equipment and flag values are copied as given. Car ids are not derived
 * from SelectParams and are set only through setCarIds.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiSelectParams implements Serializable {

    private static final long serialVersionUID = 7128064012292321356L;

    /**
     * Left null by both constructors; only setCarIds fills it, and by default Gson leaves null
     * fields out of the JSON.
     */
    @SerializedName("carID")
    private ArrayList<String> mCarIds;

    /**
     * The constructor writes 0 into this and the other int option ids when no option is selected.
     */
    @SerializedName("brand")
    private int mBrand;

    @SerializedName("model")
    private int mModel;

    /**
     * String id of the selected body type. It is null when none is selected, so Gson omits the key
     * instead of sending a value.
     */
    @SerializedName("coachwork")
    private String mCoachwork;

    @SerializedName("fuel")
    private int mFuel;

    @SerializedName("minYear")
    private int mMinYear;

    @SerializedName("maxYear")
    private int mMaxYear;

    @SerializedName("mileage")
    private int mMileage;

    @SerializedName("minPrice")
    private int mMinPrice;

    @SerializedName("maxPrice")
    private int mMaxPrice;

    /**
     * Like coachwork, this is a string id that stays null, and is omitted from the JSON, when no
     * gearbox is selected.
     */
    @SerializedName("gearbox")
    private String mGearbox;

    @SerializedName("displacement")
    private int mDisplacement;

    @SerializedName("category")
    private int mCategory;

    @SerializedName("performance")
    private int mPerformance;

    @SerializedName("color")
    private int mColor;

    @SerializedName("seats")
    private int mSeats;

    @SerializedName("doors")
    private int mDoors;

    /**
     * The only boolean filter; it is copied straight from SelectParams.isDph and defaults to
     * false.
     */
    @SerializedName("dph")
    private boolean mDph;

    /**
     * From here on the filters are plain ints that the constructor copies unchanged from
     * SelectParams, with no null check or mapping.
     */
    @SerializedName("drive4x4")
    private int mDrive4x4;

    @SerializedName("navigation")
    private int mNavigation;

    @SerializedName("airCondition")
    private int mAirCondition;

    @SerializedName("autoAirCondition")
    private int mAutoAitCondition;

    @SerializedName("parkAssistant")
    private int mParkAssistant;

    @SerializedName("tempomat")
    private int mTempomat;

    @SerializedName("xenon")
    private int mXenon;

    @SerializedName("heatedSeats")
    private int mHeatedSeats;

    @SerializedName("leatherSeats")
    private int mLeatherSeats;

    @SerializedName("hitch")
    private int mHitch;

    @SerializedName("roofRack")
    private int mRoofRack;

    @SerializedName("esp")
    private int mEsp;

    @SerializedName("elSeats")
    private int mElSeats;

    @SerializedName("elWindows")
    private int mElWindows;

    @SerializedName("demo")
    private int mDemo;

    @SerializedName("newcars")
    private int mNewCars;

    /**
     * Used by Gson and by callers that fill fields through setters; every int starts at 0 and
     * every reference at null.
     */
    public ApiSelectParams() {

    }

    /**
     * Each option is null-checked before its id is read. For example, a brand with id 12 and no
     * model gives brand 12 and model 0. params itself must not be null.
     */
    public ApiSelectParams(SelectParams params) {
        this.mBrand = params.getBrand() != null ? params.getBrand().getId() : 0;
        // Model is read through getIdd, while every other option here uses getId.
        this.mModel = params.getModel() != null ? params.getModel().getIdd() : 0;
        this.mCoachwork = params.getCoachwork() != null ? params.getCoachwork().getId() : null;
        this.mFuel = params.getFuel() != null ? params.getFuel().getId() : 0;
        // Year, mileage and price bounds send the id of the chosen option object; an unset bound
        // becomes 0, so no maximum price gives maxPrice 0.
        this.mMinYear = params.getMinYear() != null ? params.getMinYear().getId() : 0;
        this.mMaxYear = params.getMaxYear() != null ? params.getMaxYear().getId() : 0;
        this.mMileage = params.getMileage() != null ? params.getMileage().getId() : 0;
        this.mMinPrice = params.getMinPrice() != null ? params.getMinPrice().getId() : 0;
        this.mMaxPrice = params.getMaxPrice() != null ? params.getMaxPrice().getId() : 0;
        this.mGearbox = params.getGearbox() != null ? params.getGearbox().getId() : null;
        this.mDisplacement = params.getDisplacement() != null ? params.getDisplacement().getId() : 0;
        this.mCategory = params.getCategory() != null ? params.getCategory().getId() : 0;
        this.mPerformance = params.getPerformance() != null ? params.getPerformance().getId() : 0;
        this.mColor = params.getColor() != null ? params.getColor().getId() : 0;
        this.mSeats = params.getSeat() != null ? params.getSeat().getId() : 0;
        this.mDoors = params.getDoor() != null ? params.getDoor().getId() : 0;
        this.mDph = params.isDph();
        this.mDrive4x4 = params.getDrive4x4();
        this.mNavigation = params.getNavigation();
        this.mAirCondition = params.getAirCondition();
        this.mAutoAitCondition = params.getAutoAitCondition();
        this.mParkAssistant = params.getParkAssistant();
        this.mTempomat = params.getTempomat();
        this.mXenon = params.getXenon();
        this.mHeatedSeats = params.getHeatedSeats();
        this.mLeatherSeats = params.getLeatherSeats();
        this.mHitch = params.getHitch();
        this.mRoofRack = params.getRoofRack();
        this.mEsp = params.getEsp();
        this.mElSeats = params.getElSeats();
        this.mElWindows = params.getElWindows();
        this.mDemo = params.getDemo();
        this.mNewCars = params.getNewCars();
    }

    /**
     * Getters and setters access the fields directly with no validation, so a value set later
     * overrides what the constructor derived.
     */
    public int getBrand() {
        return mBrand;
    }

    public void setBrand(int brand) {
        this.mBrand = brand;
    }

    public int getModel() {
        return mModel;
    }

    public void setModel(int model) {
        this.mModel = model;
    }

    public String getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(String coachwork) {
        this.mCoachwork = coachwork;
    }

    public int getFuel() {
        return mFuel;
    }

    public void setFuel(int fuel) {
        this.mFuel = fuel;
    }

    public int getMinYear() {
        return mMinYear;
    }

    public void setMinYear(int minYear) {
        this.mMinYear = minYear;
    }

    public int getMaxYear() {
        return mMaxYear;
    }

    public void setMaxYear(int maxYear) {
        this.mMaxYear = maxYear;
    }

    public int getMileage() {
        return mMileage;
    }

    public void setMileage(int mileage) {
        this.mMileage = mileage;
    }

    public int getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(int minPrice) {
        this.mMinPrice = minPrice;
    }

    public int getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.mMaxPrice = maxPrice;
    }

    public String getGearbox() {
        return mGearbox;
    }

    public void setGearbox(String gearbox) {
        this.mGearbox = gearbox;
    }

    public int getDisplacement() {
        return mDisplacement;
    }

    public void setDisplacement(int displacement) {
        this.mDisplacement = displacement;
    }

    public int getPerformance() {
        return mPerformance;
    }

    public void setPerformance(int performance) {
        this.mPerformance = performance;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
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

    public int getNavigation() {
        return mNavigation;
    }

    public void setNavigation(int navigation) {
        this.mNavigation = navigation;
    }

    public int getAirCondition() {
        return mAirCondition;
    }

    public void setAirCondition(int airCondition) {
        this.mAirCondition = airCondition;
    }

    public int getAutoAitCondition() {
        return mAutoAitCondition;
    }

    public void setAutoAitCondition(int autoAitCondition) {
        this.mAutoAitCondition = autoAitCondition;
    }

    public int getParkAssistant() {
        return mParkAssistant;
    }

    public void setParkAssistant(int parkAssistant) {
        this.mParkAssistant = parkAssistant;
    }

    public int getTempomat() {
        return mTempomat;
    }

    public void setTempomat(int tempomat) {
        this.mTempomat = tempomat;
    }

    public int getXenon() {
        return mXenon;
    }

    public void setXenon(int xenon) {
        this.mXenon = xenon;
    }

    public int getHeatedSeats() {
        return mHeatedSeats;
    }

    public void setHeatedSeats(int heatedSeats) {
        this.mHeatedSeats = heatedSeats;
    }

    public int getLeatherSeats() {
        return mLeatherSeats;
    }

    public void setLeatherSeats(int leatherSeats) {
        this.mLeatherSeats = leatherSeats;
    }

    public int getHitch() {
        return mHitch;
    }

    public void setHitch(int hitch) {
        this.mHitch = hitch;
    }

    public int getRoofRack() {
        return mRoofRack;
    }

    public void setRoofRack(int roofRack) {
        this.mRoofRack = roofRack;
    }

    /**
     * Returns the stored list itself, which is null until setCarIds is called.
     */
    public ArrayList<String> getCarIds() {
        return mCarIds;
    }

    public void setCarIds(ArrayList<String> carIds) {
        this.mCarIds = carIds;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public int getDoors() {
        return mDoors;
    }

    public void setDoors(int doors) {
        this.mDoors = doors;
    }

    public int getSeats() {
        return mSeats;
    }

    public void setSeats(int seats) {
        this.mSeats = seats;
    }

    public int getEsp() {
        return mEsp;
    }

    public void setEsp(int esp) {
        this.mEsp = esp;
    }

    public int getElWindows() {
        return mElWindows;
    }

    public void setElWindows(int elWindows) {
        this.mElWindows = elWindows;
    }

    public int getElSeats() {
        return mElSeats;
    }

    public void setElSeats(int elSeats) {
        this.mElSeats = elSeats;
    }

    public int getDemo() {
        return mDemo;
    }

    public void setDemo(int demo) {
        this.mDemo = demo;
    }

    public int getNewCars() {
        return mNewCars;
    }

    public void setNewCars(int newCars) {
        this.mNewCars = newCars;
    }
}
