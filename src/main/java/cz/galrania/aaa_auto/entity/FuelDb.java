/*
 * Persists a fuel type option in the Fuels table, copied from a Fuel's id and name; saved and
 * history searches reference it through their Fuel column, which the two list methods query.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Typ paliva
 */
@Table(name = "Fuels")
public class FuelDb extends com.activeandroid.Model {
    /**
     * FuelId is unique; saving a row with an existing FuelId replaces the stored row.
     */
    @Column(name = "FuelId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int mFuelId;

    @Column(name = "Name")
    private String mName;

    public FuelDb() {
        super();
    }

    public FuelDb(Fuel param) {
        super();
        this.mFuelId = param.getId();
        mName = param.getName();
    }

    public List<SavedSearch> getSavedSearch() {
        return getMany(SavedSearch.class, "Fuel");
    }

    public List<HistorySearch> getHistorySearch() {
        return getMany(HistorySearch.class, "Fuel");
    }


    public int getFuelId() {
        return mFuelId;
    }

    public void setFuelId(int fuelId) {
        this.mFuelId = fuelId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
