package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Colors")
public class ColorDb extends com.activeandroid.Model {

	/**
	 * Saving a color with an existing ColorId replaces the stored row instead of adding a
	 * duplicate.
	 */
	@Column(name = "ColorId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int mColorId;
	@Column(name = "Name")
	private String mName;

	public ColorDb() {
		super();

	}

	/**
	 * Copies id and name from the CarColor.
	 */
	public ColorDb(CarColor color) {
		super();
		mColorId = color.getId();
		mName = color.getName();
	}

	/**
	 * @return Return all savedSearchs which are related with this Model
	 */
	public List<SavedSearch> getSavedSearch() {
		// Returns SavedSearch rows whose Color column references this row.
		return getMany(SavedSearch.class, "Color");
	}

	/**
	 * @return Return all historySearchs which are related with this Model
	 */
	public List<HistorySearch> getHistorySearch() {
		return getMany(HistorySearch.class, "Color");
	}

	public int getColorId() {
		return mColorId;
	}

	public void setColorId(int id) {
		this.mColorId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

}
