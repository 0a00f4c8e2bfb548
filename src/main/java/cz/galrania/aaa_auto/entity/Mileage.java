/*
 * Mileage option with an id and a title, read from JSON by Gson and Serializable so it can be
 * passed whole. It can be built from a stored MileageDb row, copied from another Mileage, or
 * started from an id alone.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mileage implements Serializable
{
  /**
   * Fixed stream version: changing it makes instances serialized earlier fail to deserialize.
   */
  private static final long serialVersionUID = -720153403483906193L;
  
  @SerializedName("id")
  private int mId;
  
  @SerializedName("title")
  private String mTitle;
  
  /**
   * Only the id is set, so the title stays null until setTitle is called.
   */
  public Mileage(int id)
  {
    mId = id;
  }
  
  public Mileage(MileageDb mileage)
  {
    mId = mileage.getMileageId();
    mTitle = mileage.getTitle();
  }
  
  /**
   * Copy constructor that takes the id and the same title String reference.
   */
  public Mileage(Mileage mileage)
  {
    mId = mileage.getId();
    mTitle = mileage.getTitle();
  }
  
  public int getId()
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
}
