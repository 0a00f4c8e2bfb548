package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson container for the "models" list of a repurchase lookup.
 */
public class RepurchaseModels
{
  @SerializedName("models")
  private ArrayList<RepurchaseModel> mModels;
  
  /**
   * Gson calls this constructor, so a reply without a "models" key leaves an empty list rather
   * than null.
   */
  public RepurchaseModels()
  {
    mModels = new ArrayList<RepurchaseModel>();
  }
  
  public ArrayList<RepurchaseModel> getModels()
  {
    return mModels;
  }
  
  public void setModels(ArrayList<RepurchaseModel> models)
  {
    this.mModels = models;
  }
}
