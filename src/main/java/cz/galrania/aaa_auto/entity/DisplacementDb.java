/*
 * Stores an engine displacement option as an ActiveAndroid row in the Displacements table, built
 * from a Displacement by copying its id and title. HistorySearch rows reference it through their
 * Displacement column, and the two list methods return the saved and history searches whose
 * Displacement column points at this row.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Objem motoru
 */
@Table(name = "Displacements")
public class DisplacementDb extends com.activeandroid.Model {

    /**
     * Unique on the external id: saving a second row with an id already present replaces the
     * stored row instead of failing.
     */
    @Column(name = "DisplacementId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int mDisplacementId;

    @Column(name = "Title")
    private String mTitle;

    public DisplacementDb() {
        super();
    }

    public DisplacementDb(Displacement param) {
        super();
        mDisplacementId = param.getId();
        mTitle = param.getTitle();
    }

    public List<SavedSearch> getSavedSearch() {
        return getMany(SavedSearch.class, "Displacement");
    }

    public List<HistorySearch> getHistorySearch() {
        return getMany(HistorySearch.class, "Displacement");
    }

    public int getDisplacementId() {
        return mDisplacementId;
    }

    public void setDisplacementId(int displacementId) {
        this.mDisplacementId = displacementId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
