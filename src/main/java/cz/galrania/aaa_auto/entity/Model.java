/*
 * Car model with an id, a title and a "coachwork" list, read from JSON by Gson and Serializable
 * for passing whole. When built from a stored ModelDb, only the id and title are copied and the
 * coachwork list starts empty, because the table row keeps no coachworks.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Model implements Serializable
{
  private static final long serialVersionUID = -1483821242942963634L;
  
  @SerializedName("id")
  private int mId;
  
  @SerializedName("title")
  private String mTitle;
  
  @SerializedName("coachwork")
  private ArrayList<Coachwork> mCoachworks;
  
  public Model(int id)
  {
    // The list is created empty here, so callers of getCoachworks get a list rather than null
    // after this constructor.
    mCoachworks = new ArrayList<Coachwork>();
    mId = id;
  }
  
  public Model(ModelDb model)
  {
    // ModelDb holds no coachworks, so the list stays empty after conversion.
    mCoachworks = new ArrayList<Coachwork>();
    mId = model.getModelId();
    mTitle = model.getTitle();
  }
  
  public int getIdd()
  {
    return mId;
  }
  
  public void setId(int id)
  {
    this.mId = id;
  }
  
  public String getTitle()
  {
    return mTitle;
  }
  
  public void setTitle(String title)
  {
    this.mTitle = title;
  }
  
  public ArrayList<Coachwork> getCoachworks()
  {
    return mCoachworks;
  }
  
  public void setCoachworks(ArrayList<Coachwork> coachworks)
  {
    this.mCoachworks = coachworks;
  }
}
