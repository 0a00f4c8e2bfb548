/*
 * Stores one car listing as an ActiveAndroid row; it is also Serializable, so a whole Car can be
 * passed between components. A car is built from SearchResultParams by copying every field and
 * then deriving the primary price. Its images and feature comparisons live in their own tables and
 * are fetched through the CarFK column that points back here. The in-memory feature map is not a
 * column, so a car loaded from the table starts with an empty map.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@Table(name = "Cars")
public class Car extends com.activeandroid.Model implements Serializable {
	private static final long serialVersionUID = -8059565250639033436L;
	/**
	 * The car id is a unique String, so saving a car whose id already exists replaces that row.
	 */
	@Column(name = "CarId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	private String mCarID;
	@Column(name = "Brand")
	private String mBrand;
	@Column(name = "Model")
	private String mModel;
	@Column(name = "Coachwork")
	private String mCoachwork;
	@Column(name = "Year")
	private int mYear;
	@Column(name = "Performance")
	private int mPerformance;
	@Column(name = "Price")
	private int mPrice;
	@Column(name = "PriceWithoutVAT")
	private int mPriceWithoutVAT;
	/**
	 * This column name starts with a lowercase letter, unlike most columns here, and queries must
	 * use it exactly as written.
	 */
	@Column(name = "priceVAT")
	private int mPriceVAT;
	@Column(name = "LeasingPrice")
	private int mLeasingPrice;
	@Column(name = "Mileage")
	private int mMileage;
	@Column(name = "Engine")
	private String mEngine;
	@Column(name = "Category")
	private String mCategory;
	@Column(name = "Gearbox")
	private String mGearbox;
	@Column(name = "Fuel")
	private String mFuel;
	@Column(name = "Dph")
	private boolean mDph;
	/**
	 * The column is named Axle, not after the field, so queries must filter on Axle.
	 */
	@Column(name = "Axle")
	private int mDrive4x4;
	@Column(name = "Color")
	private String mColor;
	@Column(name = "Stk")
	private String mStk;
	@Column(name = "Description")
	private String mDescription;
	@Column(name = "Thumbnail")
	private String mThumbnail;
	@Column(name = "Url")
	private String mUrl;
	@Column(name = "Features")
	private String mFeatures;
	@Column(name = "regfee")
	private float mRegfee;
	@Column(name = "leasing")
	private boolean mLeasing;
	/**
	 * A derived value in its own column, set only by the params constructor and by
	 * setPrimaryPrice(int).
	 */
	@Column(name = "PrimaryPrice")
	private int mPrimaryPrice;

	/**
	 * Not annotated as a column, so it is never saved to the table; it travels only with Java
	 * serialization of this object.
	 */
	private HashMap<String, String> mFeaturesCompare = new HashMap<String, String>();

	/**
	 * ActiveAndroid uses this constructor to create instances when it loads rows, and then fills
	 * the fields from the columns.
	 */
	public Car() {
	}

	/**
	 * Copies every field from params; the primary price is derived last because it reads mPrice
	 * and mLeasingPrice.
	 */
	public Car(SearchResultParams params) {
		mCarID = params.getCarID();
		mBrand = params.getBrand();
		mModel = params.getModel();
		mCoachwork = params.getCoachwork();
		mYear = params.getYear();
		mPerformance = params.getPerformance();
		mPrice = params.getPrice();
		mPriceWithoutVAT = params.getPriceWithoutVAT();
		mPriceVAT = params.getPriceVAT();
		mLeasingPrice = params.getLeasingPrice();
		mMileage = params.getMileage();
		mEngine = params.getEngine();
		mCategory = params.getCategory();
		mGearbox = params.getGearbox();
		mFuel = params.getFuel();
		mDph = params.isDph();
		mDrive4x4 = params.getDrive4x4();
		mColor = params.getColor();
		mStk = params.getStk();
		mDescription = params.getDescription();
		mThumbnail = params.getThumbnail();
		mUrl = params.getUrl();
		mFeatures = params.getFeatures();
		mRegfee = params.getRegfee();
		mLeasing = params.isLeasing();
		// Must stay after the price and leasing-price assignments, or it would compare the default
		// zeros.
		setPrimaryPrice();
	}

	/**
	 * Picks the lower of price and leasing price, and a tie keeps mPrice. For example, price
	 * 300000 and leasing price 280000 give 280000, while a leasing price of 0 gives 0.
	 */
	private void setPrimaryPrice() {
		if (mPrice <= mLeasingPrice) {
			mPrimaryPrice = mPrice;
		} else {

			mPrimaryPrice = mLeasingPrice;
		}
	}

	/**
	 * @return Return all images for this car
	 */
	public List<CarImage> getImages() {
		// Queries the Images table on each call, matching CarFK to this car's row id, which exists
		// only after the car is saved.
		return getMany(CarImage.class, "CarFK");
	}

	/**
	 * @return Return all features compare for this car
	 */
	public List<FeaturesCompare> getFeaturesCompare() {
		// Queries the comparison table on each call by CarFK; this is separate from the in-memory
		// map behind getFeaturesCompareMap.
		return getMany(FeaturesCompare.class, "CarFK");
	}

	public String getCarID() {
		return mCarID;
	}

	public void setCarID(String mCarId) {
		this.mCarID = mCarId;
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

	/**
	 * Does not recompute mPrimaryPrice; the same holds for setLeasingPrice.
	 */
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

	public int getPrimaryPrice() {
		return mPrimaryPrice;
	}

	/**
	 * Overrides the derived value directly, and later price changes do not update it.
	 */
	public void setPrimaryPrice(int primaryPrice) {
		this.mPrimaryPrice = primaryPrice;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getFeatures() {
		return mFeatures;
	}

	public void setFeatures(String features) {
		this.mFeatures = features;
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

	public void setLeasing(boolean fin) {
		this.mLeasing = fin;
	}

	/**
	 * Returns the live map, so a caller's changes to it affect this car.
	 */
	public HashMap<String, String> getFeaturesCompareMap() {
		return mFeaturesCompare;
	}

	public void setFeaturesCompareMap(HashMap<String, String> mFeaturesCompare) {
		this.mFeaturesCompare = mFeaturesCompare;
	}

	/**
	 * Adding a name that is already present replaces its earlier value.
	 */
	public void addFeaturesCompare(String name, String value) {
		mFeaturesCompare.put(name, value);
	}

}
