/*
 * Stores a sort option as an ActiveAndroid row, built from a CarSort. It has no @Table annotation,
 * so ActiveAndroid uses its default table name for it.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;

public class CarSortDb extends com.activeandroid.Model {
	/**
	 * Saving a row whose SortId already exists replaces that row.
	 */
	@Column(name = "SortId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	private int mSortId;
	@Column(name = "Title")
	private String mName;

	public CarSortDb() {
	}

	public CarSortDb(CarSort sort) {
		mSortId = sort.getId();
		mName = sort.getName();
	}

	public int getSortId() {
		return mSortId;
	}

	public void setSortId(int sortId) {
		this.mSortId = sortId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

}
