/*
 * ActiveAndroid row in the "Prices" table for a price option. A search can refer to a price in two
 * roles, as its minimum or as its maximum. For that reason, separate lookups exist for the
 * "MinPrice" and "MaxPrice" columns of both SavedSearch and HistorySearch.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Prices")
public class PriceDb extends com.activeandroid.Model
{
  /**
   * Unique with REPLACE on conflict: saving a PriceId that already exists overwrites the stored
   * row.
   */
  @Column(name = "PriceId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
  private int mPriceId;
  
  @Column(name = "Title")
  private String mTitle;
  
  public PriceDb()
  {}
  
  public PriceDb(Price price)
  {
    mPriceId = price.getId();
    mTitle = price.getTitle();
  }
  
  public List<SavedSearch> getMinSavedSearch()
  {
    // Lists searches that use this price as their lower bound; a search whose minimum and maximum
    // are both this price also appears in getMaxSavedSearch.
    return getMany(SavedSearch.class, "MinPrice");
  }
  
  public List<SavedSearch> getMaxSavedSearch()
  {
    // Lists searches whose "MaxPrice" column refers to this row, that is, searches that use it as
    // their upper bound.
    return getMany(SavedSearch.class, "MaxPrice");
  }
  
  public List<HistorySearch> getMinHistorySearch()
  {
    return getMany(HistorySearch.class, "MinPrice");
  }
  
  public List<HistorySearch> getMaxHistorySearch()
  {
    return getMany(HistorySearch.class, "MaxPrice");
  }
  
  public int getPriceId()
  {
    return mPriceId;
  }
  
  public void setPriceId(int priceId)
  {
    this.mPriceId = priceId;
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
