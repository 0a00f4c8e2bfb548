package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Category")
public class CategoryDb extends com.activeandroid.Model {
	/**
	 * Saving a category with an existing CategoryId replaces the stored row.
	 */
	@Column(name = "CategoryId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private int mCategoryId;
	@Column(name = "Name")
	private String mName;

	public CategoryDb() {
		super();
	}

	public CategoryDb(Category category) {
		super();
		mCategoryId = category.getId();
		mName = category.getName();
	}

	/**
	 * @return Return all savedSearchs which are related with this Model
	 */
	public List<SavedSearch> getSavedSearch() {
		// Matches SavedSearch rows whose Category column holds this category's row id.
		return getMany(SavedSearch.class, "Category");
	}

	/**
	 * @return Return all historySearchs which are related with this Model
	 */
	public List<HistorySearch> getHistorySearch() {
		return getMany(HistorySearch.class, "Category");
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int id) {
		this.mCategoryId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

}
