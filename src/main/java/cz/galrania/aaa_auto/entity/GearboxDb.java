/*
 * Persists a gearbox type option in the Gearboxes table from a Gearbox's id and name, and lists
 * the saved and history searches whose Gearbox column points at it.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Druh převodovky
 */
@Table(name = "Gearboxes")
public class GearboxDb extends com.activeandroid.Model {

    /**
     * Unlike the other lookup ids this one is a String, so HistorySearch binds it as text in its
     * GearboxId query; a duplicate id replaces the stored row on save.
     */
    @Column(name = "GearboxId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String mGearboxId;

    @Column(name = "Name")
    private String mName;

    public GearboxDb() {
        super();
    }

    public GearboxDb(Gearbox param) {
        super();
        mGearboxId = param.getId();
        mName = param.getName();
    }

    public List<SavedSearch> getSavedSearch() {
        return getMany(SavedSearch.class, "Gearbox");
    }

    public List<HistorySearch> getHistorySearch() {
        return getMany(HistorySearch.class, "Gearbox");
    }

    public String getGearboxId() {
        return mGearboxId;
    }

    public void setGearboxId(String gearboxId) {
        this.mGearboxId = gearboxId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
