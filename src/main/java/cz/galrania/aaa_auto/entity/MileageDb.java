/*
 * ActiveAndroid row in the "Mileages" table that stores a Mileage's id and title. Searches that
 * point at this row through their "Mileage" column can be listed as SavedSearch or HistorySearch
 * rows.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Mileages")
public class MileageDb extends com.activeandroid.Model
{
  /**
   * Unique with REPLACE on conflict: saving a row whose MileageId already exists replaces the old
   * row instead of failing.
   */
  @Column(name = "MileageId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
  private int mMileageId;
  
  @Column(name = "Title")
  private String mTitle;
  
  /**
   * No-argument constructor that ActiveAndroid needs to build instances when it loads rows.
   */
  public MileageDb()
  {
    
  }
  
  public MileageDb(Mileage mileage)
  {
    mMileageId = mileage.getId();
    mTitle = mileage.getTitle();
  }
  
  public List<SavedSearch> getSavedSearch()
  {
    // Queries the SavedSearch rows whose "Mileage" foreign-key column refers to this row.
    return getMany(SavedSearch.class, "Mileage");
  }
  
  public List<HistorySearch> getHistorySearch()
  {
    return getMany(HistorySearch.class, "Mileage");
  }
  
  public int getMileageId()
  {
    return mMileageId;
  }
  
  public void setMileageId(int mileageId)
  {
    mMileageId = mileageId;
  }
  
  public String getTitle()
  {
    return mTitle;
  }
  
  public void setTitle(String title)
  {
    mTitle = title;
  }
}
