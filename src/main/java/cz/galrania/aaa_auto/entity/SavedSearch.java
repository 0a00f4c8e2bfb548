/*
 * ActiveAndroid table row that stores one car search so it can be kept and run again later. The
 * SelectParams constructor turns each chosen option into a reference to a row in that option's own
 * lookup table. It reuses a row with the same external id or inserts a new one, all inside one
 * transaction. It then copies the yes/no and feature values as plain columns and stamps the
 * creation time. The constructor never saves this SavedSearch row itself, so the caller must call
 * save() afterwards. The reference columns are declared ON DELETE CASCADE, so removing a lookup
 * row removes the saved searches that point at it.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Calendar;

@Table(name = "SavedSearch")
public class SavedSearch extends com.activeandroid.Model {
    /**
     * ActiveAndroid stores a Model-typed field as the referenced row's id. The constructor leaves
     * it null when nothing was chosen, so a null column means this option was not part of the
     * search.
     */
    @Column(name = "Brand", onDelete = Column.ForeignKeyAction.CASCADE)
    private BrandDb mBrand;
    @Column(name = "Model", onDelete = Column.ForeignKeyAction.CASCADE)
    private ModelDb mModel;
    @Column(name = "Coachwork", onDelete = Column.ForeignKeyAction.CASCADE)
    private CoachworkDb mCoachwork;
    @Column(name = "Fuel", onDelete = Column.ForeignKeyAction.CASCADE)
    private FuelDb mFuel;
    /**
     * MinYear and MaxYear both point into the YearDb table and may reference the same row when
     * both bounds are the same year.
     */
    @Column(name = "MinYear", onDelete = Column.ForeignKeyAction.CASCADE)
    private YearDb mMinYear;
    @Column(name = "MaxYear", onDelete = Column.ForeignKeyAction.CASCADE)
    private YearDb mMaxYear;
    @Column(name = "Mileage", onDelete = Column.ForeignKeyAction.CASCADE)
    private MileageDb mMileage;
    /**
     * MinPrice and MaxPrice both reference PriceDb rows, looked up by the same PriceId column.
     */
    @Column(name = "MinPrice", onDelete = Column.ForeignKeyAction.CASCADE)
    private PriceDb mMinPrice;
    @Column(name = "MaxPrice", onDelete = Column.ForeignKeyAction.CASCADE)
    private PriceDb mMaxPrice;
    @Column(name = "Gearbox", onDelete = Column.ForeignKeyAction.CASCADE)
    private GearboxDb mGearbox;
    @Column(name = "Displacement", onDelete = Column.ForeignKeyAction.CASCADE)
    private DisplacementDb mDisplacement;
    @Column(name = "Category", onDelete = Column.ForeignKeyAction.CASCADE)
    private CategoryDb mCategory;
    @Column(name = "Performance", onDelete = Column.ForeignKeyAction.CASCADE)
    private PerformanceDb mPerformance;
    @Column(name = "Color", onDelete = Column.ForeignKeyAction.CASCADE)
    private ColorDb mColor;
    @Column(name = "Door", onDelete = Column.ForeignKeyAction.CASCADE)
    private DoorDb mDoor;
    @Column(name = "Seat", onDelete = Column.ForeignKeyAction.CASCADE)
    private SeatDb mSeat;
    @Column(name = "Dph")
    private boolean mDph;
    /**
     * The field is mDrive4x4 but the stored column is "Axle", so raw queries and where clauses
     * must use "Axle".
     */
    @Column(name = "Axle")
    private int mDrive4x4;
    @Column(name = "Navigation")
    private int mNavigation;
    @Column(name = "AirCondition")
    private int mAirCondition;
    /**
     * The stored column is "AutoAirCondition" whatever the field is called, so renaming the field
     * alone keeps existing data readable, while renaming the column changes the schema.
     */
    @Column(name = "AutoAirCondition")
    private int mAutoAitCondition;
    @Column(name = "ParkAssistant")
    private int mParkAssistant;
    @Column(name = "Tempomat")
    private int mTempomat;
    @Column(name = "Xenon")
    private int mXenon;
    @Column(name = "HeatedSeats")
    private int mHeatedSeats;
    @Column(name = "LeatherSeats")
    private int mLeatherSeats;
    @Column(name = "Hitch")
    private int mHitch;
    @Column(name = "RoofRack")
    private int mRoofRack;
    @Column(name = "Esp")
    private int mEsp;
    @Column(name = "ElSeats")
    private int mElSeats;
    @Column(name = "ElWindows")
    private int mElWindows;
    @Column(name = "Demo")
    private int mDemo;
    @Column(name = "NewCars")
    private int mNewCars;
    /**
     * Epoch milliseconds taken when the SelectParams constructor ran; zero on rows built through
     * the no-argument constructor until loaded or set.
     */
    @Column(name = "SaveTime")
    private long mSaveTime;


    /**
     * ActiveAndroid needs this no-argument constructor to create instances when it loads rows from
     * a query; no fields are set here.
     */
    public SavedSearch() {
        super();
    }

    /**
     * Builds a search from the current selection. Every lookup and insert for the referenced
     * options happens inside one transaction. If any of them throws, the transaction is ended
     * without success and the exception leaves the constructor.
     */
    public SavedSearch(SelectParams params) {
        super();
        // Grouping the lookups in one transaction makes the inserted lookup rows commit together.
        // A failure partway through therefore leaves none of them behind.
        ActiveAndroid.beginTransaction();
        try {
            // Same pattern for every option: look for a stored row by the option's external id,
            // and executeSingle returns the first match or null. Only when none exists is a new
            // row built from the option and saved. Example: two saved searches for the same brand
            // id end up sharing one BrandDb row instead of creating two.
            if(params.getBrand() != null) {
                BrandDb brand = new Select().from(BrandDb.class).where("BrandId = ?", params.getBrand().getId()).executeSingle();
                if(brand == null) {
                    brand = new BrandDb(params.getBrand());
                    brand.save();
                }
                mBrand = brand;
            }
            if(params.getModel() != null) {
                // The model's id comes from getIdd(), not getId() as for the other options.
                ModelDb model = new Select().from(ModelDb.class).where("ModelId = ?", params.getModel().getIdd()).executeSingle();
                if(model == null) {
                    model = new ModelDb(params.getModel());
                    model.save();
                }
                mModel = model;
            }
            if(params.getCoachwork() != null) {
                CoachworkDb coachwork = new Select().from(CoachworkDb.class).where("CoachworkId = ?", params.getCoachwork().getId()).executeSingle();
                if(coachwork == null) {
                    coachwork = new CoachworkDb(params.getCoachwork());
                    coachwork.save();
                }
                mCoachwork = coachwork;
            }
            if(params.getFuel() != null) {
                FuelDb fuel = new Select().from(FuelDb.class).where("FuelId = ?", params.getFuel().getId()).executeSingle();
                if(fuel == null) {
                    fuel = new FuelDb(params.getFuel());
                    fuel.save();
                }
                mFuel = fuel;
            }
            if(params.getMinYear() != null) {
                // Min and max year both search YearDb by YearId. If both bounds are the same year,
                // the max lookup finds the row the min branch just inserted in this transaction,
                // so only one row is created.
                YearDb year = new Select().from(YearDb.class).where("YearId = ?", params.getMinYear().getId()).executeSingle();
                if(year == null) {
                    year = new YearDb(params.getMinYear());
                    year.save();
                }
                mMinYear = year;
            }
            if(params.getMaxYear() != null) {
                YearDb year = new Select().from(YearDb.class).where("YearId = ?", params.getMaxYear().getId()).executeSingle();
                if(year == null) {
                    year = new YearDb(params.getMaxYear());
                    year.save();
                }
                mMaxYear = year;
            }
            if(params.getMileage() != null) {
                MileageDb mileage = new Select().from(MileageDb.class).where("MileageId = ?", params.getMileage().getId()).executeSingle();
                if(mileage == null) {
                    mileage = new MileageDb(params.getMileage());
                    mileage.save();
                }
                mMileage = mileage;
            }
            if(params.getMinPrice() != null) {
                // Min and max price follow the same shared-table rule as the years, both resolving
                // against PriceDb by PriceId.
                PriceDb price = new Select().from(PriceDb.class).where("PriceId = ?", params.getMinPrice().getId()).executeSingle();
                if(price == null) {
                    price = new PriceDb(params.getMinPrice());
                    price.save();
                }
                mMinPrice = price;
            }
            if(params.getMaxPrice() != null) {
                PriceDb price = new Select().from(PriceDb.class).where("PriceId = ?", params.getMaxPrice().getId()).executeSingle();
                if(price == null) {
                    price = new PriceDb(params.getMaxPrice());
                    price.save();
                }
                mMaxPrice = price;
            }
            if(params.getGearbox() != null) {
                GearboxDb gearbox = new Select().from(GearboxDb.class).where("GearboxId = ?", params.getGearbox().getId()).executeSingle();
                if(gearbox == null) {
                    gearbox = new GearboxDb(params.getGearbox());
                    gearbox.save();
                }
                mGearbox = gearbox;
            }
            if(params.getDisplacement() != null) {
                DisplacementDb displacement = new Select().from(DisplacementDb.class).where("DisplacementId = ?", params.getDisplacement().getId()).executeSingle();
                if(displacement == null) {
                    displacement = new DisplacementDb(params.getDisplacement());
                    displacement.save();
                }
                mDisplacement = displacement;
            }
            if(params.getCategory() != null) {
                CategoryDb category = new Select().from(CategoryDb.class).where("CategoryId = ?", params.getCategory().getId()).executeSingle();
                if(category == null) {
                    category = new CategoryDb(params.getCategory());
                    category.save();
                }
                mCategory = category;
            }
            if(params.getPerformance() != null) {
                PerformanceDb performance = new Select().from(PerformanceDb.class).where("PerformanceId = ?", params.getPerformance().getId()).executeSingle();
                if(performance == null) {
                    performance = new PerformanceDb(params.getPerformance());
                    performance.save();
                }
                mPerformance = performance;
            }
            if(params.getColor() != null) {
                ColorDb color = new Select().from(ColorDb.class).where("ColorId = ?", params.getColor().getId()).executeSingle();
                if(color == null) {
                    color = new ColorDb(params.getColor());
                    color.save();
                }
                mColor = color;
            }
            if(params.getDoor() != null) {
                DoorDb door = new Select().from(DoorDb.class).where("DoorId = ?", params.getDoor().getId()).executeSingle();
                if(door == null) {
                    door = new DoorDb(params.getDoor());
                    door.save();
                }
                mDoor = door;
            }
            if(params.getSeat() != null) {
                SeatDb seat = new Select().from(SeatDb.class).where("SeatId = ?", params.getSeat().getId()).executeSingle();
                if(seat == null) {
                    seat = new SeatDb(params.getSeat());
                    seat.save();
                }
                mSeat = seat;
            }
            // Reached only if every lookup and save above finished without an exception. Marking
            // success here is what lets endTransaction commit rather than roll back.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Runs on both paths. It commits when the transaction was marked successful and rolls
            // it back otherwise, while an exception still propagates to the caller.
            ActiveAndroid.endTransaction();
        }

        // These plain values need no database work, so they are copied after the transaction has
        // ended.
        mDph = params.isDph();
        // Feature choices are kept as the ints SelectParams returns, copied unchanged.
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

        // Wall-clock time in epoch milliseconds at construction. Sorting saved searches by this
        // column orders them by when they were created.
        mSaveTime = Calendar.getInstance().getTimeInMillis();
    }

    public BrandDb getBrand() {
        return mBrand;
    }

    /**
     * Setters only change this object in memory. Nothing reaches the database until save() is
     * called on this row.
     */
    public void setBrand(BrandDb brand) {
        mBrand = brand;
    }

    public ModelDb getModel() {
        return mModel;
    }

    public void setModel(ModelDb model) {
        mModel = model;
    }

    public CoachworkDb getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(CoachworkDb coachwork) {
        mCoachwork = coachwork;
    }

    public FuelDb getFuel() {
        return mFuel;
    }

    public void setFuel(FuelDb fuel) {
        mFuel = fuel;
    }

    public YearDb getMinYear() {
        return mMinYear;
    }

    public void setMinYear(YearDb minYear) {
        mMinYear = minYear;
    }

    public YearDb getMaxYear() {
        return mMaxYear;
    }

    public void setMaxYear(YearDb maxYear) {
        mMaxYear = maxYear;
    }

    public MileageDb getMileage() {
        return mMileage;
    }

    public void setMileage(MileageDb mileage) {
        mMileage = mileage;
    }

    public PriceDb getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(PriceDb minPrice) {
        mMinPrice = minPrice;
    }

    public PriceDb getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(PriceDb maxPrice) {
        mMaxPrice = maxPrice;
    }

    public GearboxDb getGearbox() {
        return mGearbox;
    }

    public void setGearbox(GearboxDb gearbox) {
        mGearbox = gearbox;
    }

    public DisplacementDb getDisplacement() {
        return mDisplacement;
    }

    public void setDisplacement(DisplacementDb displacement) {
        mDisplacement = displacement;
    }

    public PerformanceDb getPerformance() {
        return mPerformance;
    }

    public void setPerformance(PerformanceDb performance) {
        mPerformance = performance;
    }

    public ColorDb getColor() {
        return mColor;
    }

    public void setColor(ColorDb color) {
        mColor = color;
    }

    public boolean isDph() {
        return mDph;
    }

    public void setDph(boolean dph) {
        mDph = dph;
    }

    public int getDrive4x4() {
        return mDrive4x4;
    }

    public void setDrive4x4(int drive4x4) {
        mDrive4x4 = drive4x4;
    }

    public int getNavigation() {
        return mNavigation;
    }

    public void setNavigation(int navigation) {
        mNavigation = navigation;
    }

    public int getAirCondition() {
        return mAirCondition;
    }

    public void setAirCondition(int airCondition) {
        mAirCondition = airCondition;
    }

    public int getAutoAitCondition() {
        return mAutoAitCondition;
    }

    public void setAutoAitCondition(int autoAitCondition) {
        mAutoAitCondition = autoAitCondition;
    }

    public int getParkAssistant() {
        return mParkAssistant;
    }

    public void setParkAssistant(int parkAssistant) {
        mParkAssistant = parkAssistant;
    }

    public int getTempomat() {
        return mTempomat;
    }

    public void setTempomat(int tempomat) {
        mTempomat = tempomat;
    }

    public int getXenon() {
        return mXenon;
    }

    public void setXenon(int xenon) {
        mXenon = xenon;
    }

    public int getHeatedSeats() {
        return mHeatedSeats;
    }

    public void setHeatedSeats(int heatedSeats) {
        mHeatedSeats = heatedSeats;
    }

    public int getLeatherSeats() {
        return mLeatherSeats;
    }

    public void setLeatherSeats(int leatherSeats) {
        mLeatherSeats = leatherSeats;
    }

    public int getHitch() {
        return mHitch;
    }

    public void setHitch(int hitch) {
        mHitch = hitch;
    }

    public int getRoofRack() {
        return mRoofRack;
    }

    public void setRoofRack(int roofRack) {
        mRoofRack = roofRack;
    }

    /**
     * Returns the stamp set by the SelectParams constructor, a value loaded from the row, or
     * whatever setSaveTime last stored.
     */
    public long getSaveTime() {
        return mSaveTime;
    }

    /**
     * Overrides the construction stamp; the new value is persisted only on the next save().
     */
    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }

    public CategoryDb getCategory() {
        return mCategory;
    }

    public void setCategory(CategoryDb category) {
        mCategory = category;
    }

    public SeatDb getSeat() {
        return mSeat;
    }

    public void setSeat(SeatDb seat) {
        mSeat = seat;
    }

    public DoorDb getDoor() {
        return mDoor;
    }

    public void setDoor(DoorDb door) {
        mDoor = door;
    }

    public int getEsp() {
        return mEsp;
    }

    public void setEsp(int esp) {
        mEsp = esp;
    }

    public int getElWindows() {
        return mElWindows;
    }

    public void setElWindows(int elWindows) {
        mElWindows = elWindows;
    }

    public int getElSeats() {
        return mElSeats;
    }

    public void setElSeats(int elSeats) {
        mElSeats = elSeats;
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
}
