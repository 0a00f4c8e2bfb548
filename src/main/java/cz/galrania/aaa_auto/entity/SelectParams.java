/*
 * Holds one car search's filter criteria. Lookup-type values such as brand, model, fuel, and the
 * year and price bounds are held as objects, and feature filters as ints, plus a boolean for Dph.
 * Three constructors fill it from a SavedSearch, from a HistorySearch, or from a SegmentParams
 * resolved against a SearchParams, and setters let callers change single criteria afterwards. A
 * criterion counts as unset when its object is null, its id is zero (null for Coachwork and
 * Gearbox), or its int is zero. isSetParameters reads that state to tell whether at least two
 * criteria are set. Because the class is Serializable, any non-null object field must also be
 * Serializable for serialization to succeed.
 */
package cz.galrania.aaa_auto.entity;

import java.io.Serializable;

public class SelectParams implements Serializable {

    /**
     * Fixed serialVersionUID. Changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 3623441494676665431L;

    /**
     * Object-valued criteria. Null means the criterion is not applied, and the constructors leave
     * a field null whenever the source value is missing or has a non-positive id.
     */
    private Brand mBrand;
    private Model mModel;
    private Coachwork mCoachwork;
    private Fuel mFuel;
    /**
     * Year and price come as separate lower and upper bounds, and each bound is set or left null
     * on its own.
     */
    private CarYear mMinYear;
    private CarYear mMaxYear;
    private Mileage mMileage;
    private Price mMinPrice;
    private Price mMaxPrice;
    private Gearbox mGearbox;
    private Displacement mDisplacement;
    private Category mCategory;
    private Performance mPerformance;
    private CarColor mColor;
    private Door mDoor;
    private Seat mSeat;
    /**
     * The only boolean criterion. The segment constructor derives it from an int, and the other
     * two constructors copy it directly.
     */
    private boolean mDph;
    /**
     * Feature filters kept as ints. isSetParameters treats 0 as not set and any other value as
     * set, so any non-zero value switches a filter on.
     */
    private int mDrive4x4;
    private int mNavigation;
    private int mAirCondition;
    private int mAutoAitCondition;
    private int mParkAssistant;
    private int mTempomat;
    private int mXenon;
    private int mHeatedSeats;
    private int mLeatherSeats;
    private int mHitch;
    private int mRoofRack;
    private int mEsp;
    private int mElSeats;
    private int mElWindows;
    private int mDemo;
    private int mNewCars;

    /**
     * Empty criteria: all objects are null, all ints are 0 and mDph is false. Callers fill it in
     * through the setters.
     */
    public SelectParams() {
    }

    /**
     * Restores criteria from a saved search. Each object criterion is rebuilt through its own
     * constructor only when the saved value exists and its id is positive, so a saved brand with
     * id 0 or -1 leaves mBrand null. The int filters and Dph are copied as they are, including
     * zeros.
     */
    public SelectParams(SavedSearch params) {
        if (params.getBrand() != null && params.getBrand().getBrandId() > 0) {
            mBrand = new Brand(params.getBrand());
        }
        if (params.getModel() != null && params.getModel().getModelId() > 0) {
            mModel = new Model(params.getModel());
        }
        // Coachwork and gearbox ids are compared with null rather than with 0, so any non-null id
        // is accepted here.
        if (params.getCoachwork() != null && params.getCoachwork().getCoachworkId() != null) {
            mCoachwork = new Coachwork(params.getCoachwork());
        }
        if (params.getFuel() != null && params.getFuel().getFuelId() > 0) {
            mFuel = new Fuel(params.getFuel());
        }
        if (params.getMinYear() != null && params.getMinYear().getYearId() > 0) {
            mMinYear = new CarYear(params.getMinYear());
        }
        if (params.getMaxYear() != null && params.getMaxYear().getYearId() > 0) {
            mMaxYear = new CarYear(params.getMaxYear());
        }
        if (params.getMileage() != null && params.getMileage().getMileageId() > 0) {
            mMileage = new Mileage(params.getMileage());
        }
        if (params.getMinPrice() != null && params.getMinPrice().getPriceId() > 0) {
            mMinPrice = new Price(params.getMinPrice());
        }
        if (params.getMaxPrice() != null && params.getMaxPrice().getPriceId() > 0) {
            mMaxPrice = new Price(params.getMaxPrice());
        }
        if (params.getGearbox() != null && params.getGearbox().getGearboxId() != null) {
            mGearbox = new Gearbox(params.getGearbox());
        }
        if (params.getDisplacement() != null && params.getDisplacement().getDisplacementId() > 0) {
            mDisplacement = new Displacement(params.getDisplacement());
        }
        if (params.getCategory() != null && params.getCategory().getCategoryId() > 0) {
            mCategory = new Category(params.getCategory());
        }
        if (params.getPerformance() != null && params.getPerformance().getPerformanceId() > 0) {
            mPerformance = new Performance(params.getPerformance());
        }
        if (params.getColor() != null && params.getColor().getColorId() > 0) {
            mColor = new CarColor(params.getColor());
        }
        if (params.getDoor() != null && params.getDoor().getDoorId() > 0) {
            mDoor = new Door(params.getDoor());
        }
        if (params.getSeat() != null && params.getSeat().getSeatId() > 0) {
            mSeat = new Seat(params.getSeat());
        }
        // Copied without checks. A zero filter simply stays unset, which isSetParameters relies
        // on.
        mDph = params.isDph();
        mDrive4x4 = params.getDrive4x4();
        mNavigation = params.getNavigation();
        mAirCondition = params.getAirCondition();
        mAutoAitCondition = params.getAutoAitCondition();
        mParkAssistant = params.getParkAssistant();
        mTempomat = params.getTempomat();
        mXenon = params.getXenon();
        mHeatedSeats = params.getHeatedSeats();
        mLeatherSeats = params.getLeatherSeats();
        mHitch = params.getHitch();
        mRoofRack = params.getRoofRack();
        mEsp = params.getEsp();
        mElSeats = params.getElSeats();
        mElWindows = params.getElWindows();
        mDemo = params.getDemo();
        mNewCars = params.getNewCars();
    }

    /**
     * Same rules as the SavedSearch constructor, applied to a history entry: values with a
     * positive id (or a non-null id for Coachwork and Gearbox) become new criteria objects, and
     * the ints are copied directly. A change to the checks in one of these two constructors has to
     * be repeated in the other, or the two sources will produce different criteria for the same
     * data.
     */
    public SelectParams(HistorySearch params) {
        if (params.getBrand() != null && params.getBrand().getBrandId() > 0) {
            mBrand = new Brand(params.getBrand());
        }
        if (params.getModel() != null && params.getModel().getModelId() > 0) {
            mModel = new Model(params.getModel());
        }
        // As in the SavedSearch constructor, coachwork is accepted on any non-null id.
        if (params.getCoachwork() != null && params.getCoachwork().getCoachworkId() != null) {
            mCoachwork = new Coachwork(params.getCoachwork());
        }
        if (params.getFuel() != null && params.getFuel().getFuelId() > 0) {
            mFuel = new Fuel(params.getFuel());
        }
        if (params.getMinYear() != null && params.getMinYear().getYearId() > 0) {
            mMinYear = new CarYear(params.getMinYear());
        }
        if (params.getMaxYear() != null && params.getMaxYear().getYearId() > 0) {
            mMaxYear = new CarYear(params.getMaxYear());
        }
        if (params.getMileage() != null && params.getMileage().getMileageId() > 0) {
            mMileage = new Mileage(params.getMileage());
        }
        if (params.getMinPrice() != null && params.getMinPrice().getPriceId() > 0) {
            mMinPrice = new Price(params.getMinPrice());
        }
        if (params.getMaxPrice() != null && params.getMaxPrice().getPriceId() > 0) {
            mMaxPrice = new Price(params.getMaxPrice());
        }
        if (params.getGearbox() != null && params.getGearbox().getGearboxId() != null) {
            mGearbox = new Gearbox(params.getGearbox());
        }
        if (params.getDisplacement() != null && params.getDisplacement().getDisplacementId() > 0) {
            mDisplacement = new Displacement(params.getDisplacement());
        }
        if (params.getCategory() != null && params.getCategory().getCategoryId() > 0) {
            mCategory = new Category(params.getCategory());
        }
        if (params.getPerformance() != null && params.getPerformance().getPerformanceId() > 0) {
            mPerformance = new Performance(params.getPerformance());
        }
        if (params.getColor() != null && params.getColor().getColorId() > 0) {
            mColor = new CarColor(params.getColor());
        }
        if (params.getDoor() != null && params.getDoor().getDoorId() > 0) {
            mDoor = new Door(params.getDoor());
        }
        if (params.getSeat() != null && params.getSeat().getSeatId() > 0) {
            mSeat = new Seat(params.getSeat());
        }
        mDph = params.isDph();
        mDrive4x4 = params.getDrive4x4();
        mNavigation = params.getNavigation();
        mAirCondition = params.getAirCondition();
        mAutoAitCondition = params.getAutoAitCondition();
        mParkAssistant = params.getParkAssistant();
        mTempomat = params.getTempomat();
        mXenon = params.getXenon();
        mHeatedSeats = params.getHeatedSeats();
        mLeatherSeats = params.getLeatherSeats();
        mHitch = params.getHitch();
        mRoofRack = params.getRoofRack();
        mEsp = params.getEsp();
        mElSeats = params.getElSeats();
        mElWindows = params.getElWindows();
        mDemo = params.getDemo();
        mNewCars = params.getNewCars();
    }

    /**
     * Builds criteria for a segment. Each segment value is resolved to a full object through the
     * matching SearchParams lookup, and only a non-null result is wrapped and stored. Model, both
     * prices, displacement, performance, door and seat are never set here and stay null. Only the
     * navigation, xenon and 4x4 filters are copied, and the remaining int filters stay 0.
     */
    public SelectParams(SegmentParams segment, SearchParams params) {
        // Gearbox and coachwork are looked up only when the segment supplies a value. The other
        // lookups below get the segment value as is, even when it is null.
        if (segment.getGearbox() != null) {
            Gearbox gearbox = params.getGearbox(segment.getGearbox());
            if (gearbox != null) {
                mGearbox = new Gearbox(gearbox);
            }
        }

        if (segment.getCoachwork() != null) {
            Coachwork coachwork = params.getCoachwork(segment.getCoachwork());
            if (coachwork != null) {
                mCoachwork = new Coachwork(coachwork);
            }
        }

        // A null lookup result means the segment value matched nothing in params, and the
        // criterion stays null.
        CarColor color = params.getColor(segment.getColor());
        if (color != null) {
            mColor = new CarColor(color);
        }

        Fuel fuel = params.getFuel(segment.getFuel());
        if (fuel != null) {
            mFuel = new Fuel(fuel);
        }

        CarYear minYear = params.getMinYear(segment.getMinYear());
        if (minYear != null) {
            mMinYear = new CarYear(minYear);
        }

        CarYear maxYear = params.getMaxYear(segment.getMaxYear());
        if (maxYear != null) {
            mMaxYear = new CarYear(maxYear);
        }

        Mileage mileage = params.getMileage(segment.getMileage());
        if (mileage != null) {
            mMileage = new Mileage(mileage);
        }

        Category category = params.getCategory(segment.getCategory());
        if (category != null) {
            mCategory = new Category(category);
        }

        Brand brand = params.getBrand(segment.getBrand());
        if (brand != null) {
            mBrand = new Brand(brand);
        }
        // Copied straight from the segment, so a segment with 0 here leaves the filter unset.
        mNavigation = segment.getNavigation();
        mXenon = segment.getXenon();
        mDrive4x4 = segment.getDrive4x4();
        // Turns the segment's int Dph into a boolean: 0 gives false, and any other value, such as
        // 1 or 2, gives true.
        if(segment.getDph() == 0) {
            mDph = false;
        } else {
            mDph = true;
        }
    }

    public Brand getBrand() {
        return mBrand;
    }

    /**
     * The setters store the reference as given. Passing null clears that criterion, and
     * isSetParameters will no longer count it.
     */
    public void setBrand(Brand brand) {
        this.mBrand = brand;
    }

    public Model getModel() {
        return mModel;
    }

    public void setModel(Model model) {
        this.mModel = model;
    }

    public Coachwork getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(Coachwork coachwork) {
        this.mCoachwork = coachwork;
    }

    public Fuel getFuel() {
        return mFuel;
    }

    public void setFuel(Fuel fuel) {
        this.mFuel = fuel;
    }

    public CarYear getMinYear() {
        return mMinYear;
    }

    public void setMinYear(CarYear minYear) {
        this.mMinYear = minYear;
    }

    public CarYear getMaxYear() {
        return mMaxYear;
    }

    public void setMaxYear(CarYear maxYear) {
        this.mMaxYear = maxYear;
    }

    public Mileage getMileage() {
        return mMileage;
    }

    public void setMileage(Mileage mileage) {
        this.mMileage = mileage;
    }

    public Price getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(Price minPrice) {
        this.mMinPrice = minPrice;
    }

    public Price getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(Price maxPrice) {
        this.mMaxPrice = maxPrice;
    }

    public Gearbox getGearbox() {
        return mGearbox;
    }

    public void setGearbox(Gearbox gearbox) {
        this.mGearbox = gearbox;
    }

    public Displacement getDisplacement() {
        return mDisplacement;
    }

    public void setDisplacement(Displacement displacement) {
        this.mDisplacement = displacement;
    }

    public Performance getPerformance() {
        return mPerformance;
    }

    public void setPerformance(Performance performance) {
        this.mPerformance = performance;
    }

    public CarColor getColor() {
        return mColor;
    }

    public void setColor(CarColor color) {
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

    public void setDrive4x4(int _4x4) {
        this.mDrive4x4 = _4x4;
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

    public Seat getSeat() {
        return mSeat;
    }

    public void setSeat(Seat seat) {
        this.mSeat = seat;
    }

    public Door getDoor() {
        return mDoor;
    }

    public void setDoor(Door door) {
        this.mDoor = door;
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
        mDemo = demo;
    }

    public int getNewCars() {
        return mNewCars;
    }

    public void setNewCars(int newCars) {
        mNewCars = newCars;
    }

    /**
     * Returns true as soon as a second set criterion is found, and false when at most one is set.
     * The flag first records the first hit, and any later hit returns at once. Example: brand id
     * 5, fuel id 0 and mNavigation 1 give brand (first becomes true), fuel skipped, then
     * navigation returns true. Brand alone returns false. Door, seat, Esp, ElSeats, ElWindows,
     * Demo and NewCars are not examined, so they never change the result.
     */
    public boolean isSetParameters() {
        boolean result = false;
        boolean first = false;

        // Every block below repeats one pattern: a set criterion returns true if one was already
        // seen, and otherwise sets first. Reordering the blocks changes which check returns, but
        // not the outcome.
        if (mBrand != null && mBrand.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        // Model's id is read through getIdd(), not getId() as for the other criteria.
        if (mModel != null && mModel.getIdd() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        // Coachwork counts as set by a non-null id, matching the rule the constructors use to
        // accept it.
        if (mCoachwork != null && mCoachwork.getId() != null) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mFuel != null && mFuel.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mMinYear != null && mMinYear.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mMaxYear != null && mMaxYear.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mMileage != null && mMileage.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mMinPrice != null && mMinPrice.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mMaxPrice != null && mMaxPrice.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        // Gearbox, like Coachwork, counts as set by a non-null id.
        if (mGearbox != null && mGearbox.getId() != null) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mCategory != null && mCategory.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mDisplacement != null && mDisplacement.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mPerformance != null && mPerformance.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mColor != null && mColor.getId() != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        // A Dph of true counts as one criterion, like any object or int filter.
        if (mDph) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mDrive4x4 != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mNavigation != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mAirCondition != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mAutoAitCondition != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mParkAssistant != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mTempomat != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mXenon != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mHeatedSeats != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mLeatherSeats != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        if (mHitch != 0) {
            if(first) {
                result = true;
                return result;
            } else {
                first = true;
            }
        }
        // As the last check, RoofRack can only be a second criterion. If it is the only one set,
        // nothing follows for it to pair with, so the method returns false.
        if (mRoofRack != 0 && first) {
            result = true;
            return result;
        }

        // Reached only when zero or one criterion is set, so result is still false here.
        return result;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        this.mCategory = category;
    }
}
