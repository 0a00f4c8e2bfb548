/*
 * Stores a brand as an ActiveAndroid row, keyed by its server id. Saved-search and history-search
 * rows refer back to it through their Brand column.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Brands")
public class BrandDb extends com.activeandroid.Model {

	/**
	 * Saving a row whose BrandId already exists replaces the old row instead of failing on the
	 * unique constraint.
	 */
	@Column(name = "BrandId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	private int mBrandId;
	@Column(name = "Title")
	private String mTitle;

	public BrandDb() {
	}

	public BrandDb(Brand brand) {
		mBrandId = brand.getId();
		mTitle = brand.getTitle();
	}

	/**
	 * Returns the SavedSearch rows whose Brand column holds this row's id.
	 */
	public List<SavedSearch> getSavedSearch() {
		return getMany(SavedSearch.class, "Brand");
	}

	public List<HistorySearch> getHistorySearch() {
		return getMany(HistorySearch.class, "Brand");
	}

	public int getBrandId() {
		return mBrandId;
	}

	public void setBrandId(int id) {
		this.mBrandId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

}
