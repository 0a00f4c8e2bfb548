/*
 * Records one past car search as an ActiveAndroid row: each chosen filter value is stored as a
 * reference to a row in its lookup table, while the feature flags, the VAT flag and the save time
 * are plain columns. The SelectParams constructor fills the row, first resolving every non-null
 * selection to an existing lookup row or inserting a new one inside a single transaction, then
 * copying the flag values and stamping the current time. The constructor does not save the
 * HistorySearch itself, so a caller has to call save() afterwards to persist it.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Calendar;

/**
 * Ulozene vyhledavacky.
 */
@Table(name = "HistorySearch")
public class HistorySearch extends com.activeandroid.Model {

    /**
     * Every lookup reference uses cascade delete, so deleting a brand, model or any other
     * referenced row also deletes the history entries that use it.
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
     * Minimum and maximum year both point into the YearDb table; they may reference the same row.
     */
    @Column(name = "MinYear", onDelete = Column.ForeignKeyAction.CASCADE)
    private YearDb mMinYear;

    @Column(name = "MaxYear", onDelete = Column.ForeignKeyAction.CASCADE)
    private YearDb mMaxYear;

    @Column(name = "Mileage", onDelete = Column.ForeignKeyAction.CASCADE)
    private MileageDb mMileage;

    /**
     * Min and max price share the PriceDb table in the same way as the year bounds.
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
     * The column named Axle holds the value from getDrive4x4(); queries on this column must use
     * the Axle name, not the field name.
     */
    @Column(name = "Axle")
    private int mDrive4x4;

    /**
     * These feature filters are ints copied unchanged from SelectParams; this class gives them no
     * meaning of its own.
     */
    @Column(name = "Navigation")
    private int mNavigation;

    @Column(name = "AirCondition")
    private int mAirCondition;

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
     * Milliseconds since the epoch at construction time, set by the SelectParams constructor; the
     * default constructor leaves it 0.
     */
    @Column(name = "SaveTime")
    private long mSaveTime;

    /**
     * No-argument constructor needed by ActiveAndroid to create instances when loading rows; it
     * leaves all references null, all int fields 0 and mDph false.
     */
    public HistorySearch() {
        super();
    }

    /**
     * Converts the current search parameters into a history entry; the lookups run in one
     * transaction so all inserted lookup rows commit together, and the save time is taken at the
     * end.
     */
    public HistorySearch(SelectParams params) {
        super();
        // All lookup inserts below share this transaction; if any step throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls them
        // back.
        ActiveAndroid.beginTransaction();
        try {
            // Znacka
            if (params.getBrand() != null) {
                // Find-or-create: look up the row by its external id and insert one built from the
                // parameter only when none exists, so repeated searches reuse the same row instead
                // of adding duplicates. A null brand skips this and leaves mBrand null.
                BrandDb brandDb = new Select().from(BrandDb.class).where("BrandId = ?", params.getBrand().getId()).executeSingle();
                if (brandDb == null) {
                    brandDb = new BrandDb(params.getBrand());
                    brandDb.save();
                }
                // Holds the loaded or newly saved row, which has a database id once save() has
                // run, so the reference can be stored when this entry is saved.
                this.mBrand = brandDb;
            }
            // Model
            if (params.getModel() != null) {
                // The model is matched through getIdd(), not getId() as the other blocks use.
                ModelDb modelDb = new Select().from(ModelDb.class).where("ModelId = ?", params.getModel().getIdd()).executeSingle();
                if (modelDb == null) {
                    modelDb = new ModelDb(params.getModel());
                    modelDb.save();
                }
                this.mModel = modelDb;
            }
            // Karoserie
            if (params.getCoachwork() != null) {
                CoachworkDb coachworkDb = new Select().from(CoachworkDb.class).where("CoachworkId = ?", params.getCoachwork().getId()).executeSingle();
                if (coachworkDb == null) {
                    coachworkDb = new CoachworkDb(params.getCoachwork());
                    coachworkDb.save();
                }
                this.mCoachwork = coachworkDb;
            }
            // Palivo
            if (params.getFuel() != null) {
                // Fuel uses the FuelId column, which FuelDb declares unique; because a row is
                // inserted only when the select found none, its replace-on-conflict rule does not
                // fire here.
                FuelDb fuelDb = new Select().from(FuelDb.class).where("FuelId = ?", params.getFuel().getId()).executeSingle();
                if (fuelDb == null) {
                    fuelDb = new FuelDb(params.getFuel());
                    fuelDb.save();
                }
                this.mFuel = fuelDb;
            }
            // Rok od
            if (params.getMinYear() != null) {
                // Example: if min and max year both have id 5 and no YearDb row exists, this block
                // inserts it and the max-year block below finds that row, so both fields reference
                // one row.
                YearDb yearDb = new Select().from(YearDb.class).where("YearId = ?", params.getMinYear().getId()).executeSingle();
                if (yearDb == null) {
                    yearDb = new YearDb(params.getMinYear());
                    yearDb.save();
                }
                this.mMinYear = yearDb;
            }
            // Rok do
            if (params.getMaxYear() != null) {
                // Runs after the min-year block in the same transaction, so it sees a row that
                // block just inserted.
                YearDb yearDb = new Select().from(YearDb.class).where("YearId = ?", params.getMaxYear().getId()).executeSingle();
                if (yearDb == null) {
                    yearDb = new YearDb(params.getMaxYear());
                    yearDb.save();
                }
                this.mMaxYear = yearDb;
            }
            // Mileage
            if (params.getMileage() != null) {
                // Mileage uses a single bound rather than a min/max pair, so only one MileageDb
                // row is referenced.
                MileageDb mileageDb = new Select().from(MileageDb.class).where("MileageId = ?", params.getMileage().getId()).executeSingle();
                if (mileageDb == null) {
                    mileageDb = new MileageDb(params.getMileage());
                    mileageDb.save();
                }
                this.mMileage = mileageDb;
            }
            // Cena od
            if (params.getMinPrice() != null) {
                // Same find-or-create as the years; equal min and max price ids resolve to one
                // PriceDb row.
                PriceDb priceDb = new Select().from(PriceDb.class).where("PriceId = ?", params.getMinPrice().getId()).executeSingle();
                if (priceDb == null) {
                    priceDb = new PriceDb(params.getMinPrice());
                    priceDb.save();
                }
                this.mMinPrice = priceDb;
            }
            // Cena do
            if (params.getMaxPrice() != null) {
                PriceDb priceDb = new Select().from(PriceDb.class).where("PriceId = ?", params.getMaxPrice().getId()).executeSingle();
                if (priceDb == null) {
                    priceDb = new PriceDb(params.getMaxPrice());
                    priceDb.save();
                }
                this.mMaxPrice = priceDb;
            }
            // Druh prevodovky
            if (params.getGearbox() != null) {
                // GearboxId is a String column, so the id is bound as text here.
                GearboxDb gearboxDb = new Select().from(GearboxDb.class).where("GearboxId = ?", params.getGearbox().getId()).executeSingle();
                if (gearboxDb == null) {
                    gearboxDb = new GearboxDb(params.getGearbox());
                    gearboxDb.save();
                }
                this.mGearbox = gearboxDb;
            }
            // Objem motoru
            if (params.getDisplacement() != null) {
                // DisplacementDb rows created here are later found by
                // DisplacementDb.getHistorySearch through this entry's Displacement column once
                // the entry is saved.
                DisplacementDb displacementDb = new Select().from(DisplacementDb.class).where("DisplacementId = ?", params.getDisplacement().getId()).executeSingle();
                if (displacementDb == null) {
                    displacementDb = new DisplacementDb(params.getDisplacement());
                    displacementDb.save();
                }
                this.mDisplacement = displacementDb;
            }
            // Druh
            if (params.getCategory() != null) {
                // Category is looked up in CategoryDb by CategoryId; a new row is built from the
                // category only if none matches.
                CategoryDb categoryDb = new Select().from(CategoryDb.class).where("CategoryId = ?", params.getCategory().getId()).executeSingle();
                if (categoryDb == null) {
                    categoryDb = new CategoryDb(params.getCategory());
                    categoryDb.save();
                }
                this.mCategory = categoryDb;
            }
            // Performance
            if (params.getPerformance() != null) {
                // A null performance skips the query entirely and leaves mPerformance null.
                PerformanceDb performanceDb = new Select().from(PerformanceDb.class).where("PerformanceId = ?", params.getPerformance().getId()).executeSingle();
                if (performanceDb == null) {
                    performanceDb = new PerformanceDb(params.getPerformance());
                    performanceDb.save();
                }
                this.mPerformance = performanceDb;
            }
            // Barva
            if (params.getColor() != null) {
                // Color is matched by ColorId; equal ids across different searches share one
                // ColorDb row.
                ColorDb colorDb = new Select().from(ColorDb.class).where("ColorId = ?", params.getColor().getId()).executeSingle();
                if (colorDb == null) {
                    colorDb = new ColorDb(params.getColor());
                    colorDb.save();
                }
                this.mColor = colorDb;
            }
            // Door
            if (params.getDoor() != null) {
                DoorDb doorDb = new Select().from(DoorDb.class).where("DoorId = ?", params.getDoor().getId()).executeSingle();
                if (doorDb == null) {
                    doorDb = new DoorDb(params.getDoor());
                    doorDb.save();
                }
                this.mDoor = doorDb;
            }
            // Seat
            if (params.getSeat() != null) {
                // Seat is the last lookup; if it throws, every lookup row inserted above in this
                // constructor is rolled back too.
                SeatDb seatDb = new Select().from(SeatDb.class).where("SeatId = ?", params.getSeat().getId()).executeSingle();
                if (seatDb == null) {
                    seatDb = new SeatDb(params.getSeat());
                    seatDb.save();
                }
                this.mSeat = seatDb;
            }

            // Reached only when every lookup above completed without throwing; marks the
            // transaction for commit.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // Always ends the transaction: commits if it was marked successful, otherwise rolls
            // back and lets the exception propagate out of the constructor.
            ActiveAndroid.endTransaction();
        }
        // The flags are copied after the transaction because they touch no table.
        mDph = params.isDph();

        // Copied value by value with no range check, so whatever int SelectParams holds, including
        // negatives, is stored.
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

        // Taken last, after all lookups, so it marks when the entry was built rather than when it
        // is later saved.
        mSaveTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The getters return the resolved lookup rows, or null where the search had no selection for
     * that filter.
     */
    public BrandDb getBrand() {
        return mBrand;
    }

    public void setBrand(BrandDb brand) {
        this.mBrand = brand;
    }

    public ModelDb getModel() {
        return mModel;
    }

    public void setModel(ModelDb model) {
        this.mModel = model;
    }

    public CoachworkDb getCoachwork() {
        return mCoachwork;
    }

    public void setCoachwork(CoachworkDb coachwork) {
        this.mCoachwork = coachwork;
    }

    public FuelDb getFuel() {
        return mFuel;
    }

    public void setFuel(FuelDb fuel) {
        this.mFuel = fuel;
    }

    public YearDb getMinYear() {
        return mMinYear;
    }

    public void setMinYear(YearDb minYear) {
        this.mMinYear = minYear;
    }

    public YearDb getMaxYear() {
        return mMaxYear;
    }

    public void setMaxYear(YearDb maxYear) {
        this.mMaxYear = maxYear;
    }

    public MileageDb getMileage() {
        return mMileage;
    }

    public void setMileage(MileageDb mileage) {
        this.mMileage = mileage;
    }

    public PriceDb getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(PriceDb minPrice) {
        this.mMinPrice = minPrice;
    }

    public PriceDb getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(PriceDb maxPrice) {
        this.mMaxPrice = maxPrice;
    }

    public GearboxDb getGearbox() {
        return mGearbox;
    }

    public void setGearbox(GearboxDb gearbox) {
        this.mGearbox = gearbox;
    }

    public DisplacementDb getDisplacement() {
        return mDisplacement;
    }

    public void setDisplacement(DisplacementDb displacement) {
        this.mDisplacement = displacement;
    }

    public PerformanceDb getPerformance() {
        return mPerformance;
    }

    public void setPerformance(PerformanceDb performance) {
        this.mPerformance = performance;
    }

    public ColorDb getColor() {
        return mColor;
    }

    public void setColor(ColorDb color) {
        this.mColor = color;
    }

    public boolean isDph() {
        return mDph;
    }

    public void setDph(boolean dph) {
        this.mDph = dph;
    }

    /**
     * Reads the value stored in the Axle column.
     */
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

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        this.mSaveTime = saveTime;
    }

    public CategoryDb getCategory() {
        return mCategory;
    }

    public void setCategory(CategoryDb category) {
        this.mCategory = category;
    }

    public SeatDb getSeat() {
        return mSeat;
    }

    public void setSeat(SeatDb seat) {
        this.mSeat = seat;
    }

    public DoorDb getDoor() {
        return mDoor;
    }

    public void setDoor(DoorDb door) {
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
        this.mDemo = demo;
    }

    public int getNewCars() {
        return mNewCars;
    }

    public void setNewCars(int newCars) {
        this.mNewCars = newCars;
    }
}
