/*
 * ActiveAndroid row in the "Models" table that persists a Model's id and title. Searches that
 * point at this row through their "Model" column can be listed as SavedSearch or HistorySearch
 * rows.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Models")
public class ModelDb extends com.activeandroid.Model
{
  /**
   * Unique with REPLACE on conflict: saving a row with a ModelId that already exists overwrites
   * the stored row instead of raising a constraint error.
   */
  @Column(name = "ModelId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
  private int mModelId;
  
  @Column(name = "Title")
  private String mTitle;
  
  /**
   * No-argument constructor that ActiveAndroid uses when it loads rows.
   */
  public ModelDb()
  {
    
  }
  
  public ModelDb(Model model)
  {
    mModelId = model.getIdd();
    mTitle = model.getTitle();
  }
  
  public List<SavedSearch> getSavedSearch()
  {
    // Lists the SavedSearch rows whose "Model" column refers to this row.
    return getMany(SavedSearch.class, "Model");
  }
  
  public List<HistorySearch> getHistorySearch()
  {
    return getMany(HistorySearch.class, "Model");
  }
  
  public int getModelId()
  {
    return mModelId;
  }
  
  public void setModelId(int modelId)
  {
    this.mModelId = modelId;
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
