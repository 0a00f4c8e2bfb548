/*
 * Stores a body-style option as an ActiveAndroid row, keyed by a string id taken from Coachwork.
 * Saved-search and history-search rows refer to it through their Coachwork column.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Queries must use this table name exactly as written.
 */
@Table(name = "Coachwors")
public class CoachworkDb extends com.activeandroid.Model {

	/**
	 * The id is a String, unlike the int ids of the other lookup rows; saving a repeated
	 * CoachworkId replaces the existing row.
	 */
	@Column(name = "CoachworkId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private String mCoachworkId;
	@Column(name = "Name")
	private String mName;

	public CoachworkDb() {
		super();
	}

	public CoachworkDb(Coachwork coachwork) {
		super();
		mCoachworkId = coachwork.getId();
		mName = coachwork.getName();
	}

	/**
	 * @return Return all savedSearchs which are related with this Model
	 */
	public List<SavedSearch> getSavedSearch() {
		// Returns the SavedSearch rows whose Coachwork column holds this row's id.
		return getMany(SavedSearch.class, "Coachwork");
	}

	/**
	 * @return Return all historySearchs which are related with this Model
	 */
	public List<HistorySearch> getHistorySearch() {
		return getMany(HistorySearch.class, "Coachwork");
	}

	public String getCoachworkId() {
		return mCoachworkId;
	}

	public void setCoachworkId(String id) {
		this.mCoachworkId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

}
