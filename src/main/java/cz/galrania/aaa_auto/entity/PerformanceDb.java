/*
 * ActiveAndroid row in the "Performances" table that stores a Performance's id and title. Searches
 * that point at this row through their "Performance" column can be listed as SavedSearch or
 * HistorySearch rows.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Performances")
public class PerformanceDb extends com.activeandroid.Model
{
  /**
   * Unique with REPLACE on conflict: saving a PerformanceId that is already stored replaces the
   * existing row.
   */
  @Column(name = "PerformanceId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
  private int mPerformanceId;
  
  @Column(name = "Title")
  private String mTitle;
  
  /**
   * No-argument constructor that ActiveAndroid calls when it loads rows from the table.
   */
  public PerformanceDb()
  {
    
  }
  
  /**
   * Copies only the id and title into the column fields; nothing is written to the table until
   * save() is called.
   */
  public PerformanceDb(Performance performance)
  {
    mPerformanceId = performance.getId();
    mTitle = performance.getTitle();
  }
  
  public List<SavedSearch> getSavedSearch()
  {
    // Lists the SavedSearch rows whose "Performance" column refers to this row.
    return getMany(SavedSearch.class, "Performance");
  }
  
  public List<HistorySearch> getHistorySearch()
  {
    return getMany(HistorySearch.class, "Performance");
  }
  
  public int getPerformanceId()
  {
    return mPerformanceId;
  }
  
  public void setPerformanceId(int performanceId)
  {
    this.mPerformanceId = performanceId;
  }
  
  public String getTitle()
  {
    return mTitle;
  }
  
  public void setTitle(String title)
  {
    this.mTitle = title;
  }
}
