/*
 * Stores one year option as a row of the ActiveAndroid table "Years", built from a CarYear by
 * copying its id and title. The four list getters look up saved and history searches whose MinYear
 * or MaxYear column points at this row.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Years")
public class YearDb extends Model {

    /**
     * The column is unique with REPLACE, so saving a second row with an existing YearId replaces
     * the old row instead of failing.
     */
    @Column(name = "YearId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int mYearId;

    @Column(name = "Title")
    private String mTitle;

    public YearDb() {
    }

    public YearDb(CarYear year) {
        mYearId = year.getId();
        mTitle = year.getTitle();
    }

    /**
     * getMany matches the MinYear column against this row's database id from Model, not against
     * mYearId.
     */
    public List<SavedSearch> getMinSavedSearch() {
        return getMany(SavedSearch.class, "MinYear");
    }

    public List<SavedSearch> getMaxSavedSearch() {
        return getMany(SavedSearch.class, "MaxYear");
    }

    public List<HistorySearch> getMinHistorySearch() {
        return getMany(HistorySearch.class, "MinYear");
    }

    public List<HistorySearch> getMaxHistorySearch() {
        return getMany(HistorySearch.class, "MaxYear");
    }

    public int getYearId() {
        return mYearId;
    }

    public void setYearId(int mYearId) {
        this.mYearId = mYearId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
