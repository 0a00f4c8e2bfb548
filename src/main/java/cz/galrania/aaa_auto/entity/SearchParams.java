/*
 * Holds the search option lists the server returns as JSON, filled by Gson through the
 * SerializedName keys, along with a marketing-consent flag. Every list starts empty. Because Gson
 * builds this class through its no-argument constructor, a key absent from the JSON leaves an
 * empty list rather than null. The id lookup methods scan one list in order and return the first
 * item whose id matches, or null when none does. Gearbox and coachwork ids are strings compared
 * with equals; the other ids are ints compared with ==.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchParams {

    /**
     * Read from the JSON key "marketingAgreementChecked", not from a key named after the field.
     */
    @SerializedName("marketingAgreementChecked")
    private boolean marketing;

    @SerializedName("brands")
    private ArrayList<Brand> mBrands = new ArrayList<>();

    /**
     * One list of years serves both getMinYear and getMaxYear, so the two bounds are chosen from
     * the same options.
     */
    @SerializedName("year")
    private ArrayList<CarYear> mYear = new ArrayList<>();

    @SerializedName("mileage")
    private ArrayList<Mileage> mMileage = new ArrayList<>();

    @SerializedName("price")
    private ArrayList<Price> mPrice = new ArrayList<>();

    @SerializedName("displacement")
    private ArrayList<Displacement> mDisplacement = new ArrayList<>();

    @SerializedName("performance")
    private ArrayList<Performance> mPerformance = new ArrayList<>();

    @SerializedName("gearbox")
    private ArrayList<Gearbox> mGearboxes = new ArrayList<>();

    @SerializedName("coachwork")
    private ArrayList<Coachwork> mCoachwork = new ArrayList<>();

    @SerializedName("category")
    private ArrayList<Category> mCategory = new ArrayList<>();

    @SerializedName("color")
    private ArrayList<CarColor> mColors = new ArrayList<>();

    @SerializedName("fuel")
    private ArrayList<Fuel> mFuel = new ArrayList<>();

    @SerializedName("sort")
    private ArrayList<CarSort> mSort = new ArrayList<>();

    @SerializedName("seats")
    private ArrayList<Seat> mSeats = new ArrayList<>();

    @SerializedName("doors")
    private ArrayList<Door> mDoors = new ArrayList<>();

    /**
     * Getters return the live list, so a caller that adds to or clears it changes what the id
     * lookups below search.
     */
    public ArrayList<Gearbox> getGearboxes() {
        return mGearboxes;
    }

    /**
     * Setters replace the list reference outright. Passing null makes a later lookup over that
     * list throw NullPointerException instead of returning null.
     */
    public void setGearboxes(ArrayList<Gearbox> gearboxes) {
        this.mGearboxes = gearboxes;
    }

    public ArrayList<CarColor> getColors() {
        return mColors;
    }

    public void setColors(ArrayList<CarColor> colors) {
        mColors = colors;
    }

    public ArrayList<Brand> getBrands() {
        return mBrands;
    }

    public void setBrands(ArrayList<Brand> brands) {
        this.mBrands = brands;
    }

    public ArrayList<Fuel> getFuel() {
        return mFuel;
    }

    public void setFuel(ArrayList<Fuel> fuel) {
        this.mFuel = fuel;
    }

    public ArrayList<CarYear> getYear() {
        return mYear;
    }

    public void setYear(ArrayList<CarYear> year) {
        this.mYear = year;
    }

    public ArrayList<Mileage> getMileage() {
        return mMileage;
    }

    public void setMileage(ArrayList<Mileage> mileage) {
        this.mMileage = mileage;
    }

    public ArrayList<Price> getPrice() {
        return mPrice;
    }

    public void setPrice(ArrayList<Price> price) {
        this.mPrice = price;
    }

    public ArrayList<Displacement> getDisplacement() {
        return mDisplacement;
    }

    public void setDisplacement(ArrayList<Displacement> displacement) {
        this.mDisplacement = displacement;
    }

    public ArrayList<Performance> getPerformance() {
        return mPerformance;
    }

    public void setPerformance(ArrayList<Performance> performance) {
        this.mPerformance = performance;
    }

    public ArrayList<Coachwork> getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(ArrayList<Coachwork> coachwork) {
        this.mCoachwork = coachwork;
    }

    public ArrayList<CarSort> getSort() {
        return mSort;
    }

    public void setSort(ArrayList<CarSort> sort) {
        this.mSort = sort;
    }

    public ArrayList<Category> getCategory() {
        return mCategory;
    }

    public void setCategory(ArrayList<Category> category) {
        mCategory = category;
    }

    public ArrayList<Seat> getSeats() {
        return mSeats;
    }

    public void setSeats(ArrayList<Seat> seats) {
        mSeats = seats;
    }

    public ArrayList<Door> getDoors() {
        return mDoors;
    }

    public void setDoors(ArrayList<Door> doors) {
        mDoors = doors;
    }

    /**
     * Ids here are strings matched with equals on the stored id. A null argument matches nothing
     * and yields null, but an item whose own id is null makes this throw.
     */
    public Gearbox getGearbox(String id) {
        for(Gearbox gearbox : mGearboxes) {
            if(gearbox.getId().equals(id)) {
                return gearbox;
            }
        }
        return null;
    }

    public Coachwork getCoachwork(String id) {
        for(Coachwork coachwork : mCoachwork) {
            if(coachwork.getId().equals(id)) {
                return coachwork;
            }
        }
        return null;
    }

    /**
     * Linear scan with int equality. With duplicate ids the earliest item in the list wins, and an
     * empty list returns null at once.
     */
    public Brand getBrand(int id) {
        for(Brand brand : mBrands) {
            if(brand.getId() == id) {
                return brand;
            }
        }
        return null;
    }

    public Category getCategory(int id) {
        for(Category category :  mCategory) {
            if(category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public CarColor getColor(int id) {
        for(CarColor color : mColors) {
            if(color.getId() == id) {
                return color;
            }
        }
        return null;
    }

    public Fuel getFuel(int id) {
        for(Fuel fuel : mFuel) {
            if(fuel.getId() == id) {
                return fuel;
            }
        }
        return null;
    }

    /**
     * Scans mYear exactly as getMaxYear does. The min/max distinction lies only in how the caller
     * uses the result, and both return the same CarYear for the same id.
     */
    public CarYear getMinYear(int id) {
        for(CarYear carYear : mYear) {
            if(carYear.getId() == id) {
                return carYear;
            }
        }
        return null;
    }

    /**
     * Same search over mYear as getMinYear; for id 2015 both return the same CarYear object if one
     * carries that id.
     */
    public CarYear getMaxYear(int id) {
        for(CarYear carYear : mYear) {
            if(carYear.getId() == id) {
                return carYear;
            }
        }
        return null;
    }

    public Mileage getMileage(int id) {
        for(Mileage mileage : mMileage) {
            if(mileage.getId() == id) {
                return mileage;
            }
        }
        return null;
    }

    /**
     * Reports the "marketingAgreementChecked" value read from JSON, false when the key was absent.
     */
    public boolean isMarketing() {
        return marketing;
    }

    public void setMarketing(boolean marketing) {
        this.marketing = marketing;
    }
}
