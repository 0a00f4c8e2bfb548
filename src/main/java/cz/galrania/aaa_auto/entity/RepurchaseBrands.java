package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson container for the options of the repurchase form. It holds the brands, fuels, coachworks
 * and mileages, plus the range of allowed years. Gson fills it with the no-argument constructor,
 * so every list starts out empty.
 */
public class RepurchaseBrands
{
  @SerializedName("brands")
  private ArrayList<RepurchaseBrand> mBrands;
  
  @SerializedName("fuel")
  private ArrayList<Fuel> mFuels;
  
  /**
   * The year bounds are plain ints, so a reply missing "maxYear" or "minYear" leaves them at 0.
   */
  @SerializedName("maxYear")
  private int mMaxYear;
  
  @SerializedName("minYear")
  private int mMinYear;
  
  /**
   * Coachwork and mileage options arrive as full objects here, while NewRepurchaseValues sends
   * back a coachwork string and a mileage id.
   */
  @SerializedName("coachwork")
  private ArrayList<Coachwork> mCoachwork;
  
  @SerializedName("mileage")
  private ArrayList<Mileage> mMileage;
  
  /**
   * Gson uses this no-argument constructor, so any list key missing from the JSON leaves an empty
   * list instead of null.
   */
  public RepurchaseBrands()
  {
    mBrands = new ArrayList<RepurchaseBrand>();
    mFuels = new ArrayList<Fuel>();
    mCoachwork = new ArrayList<Coachwork>();
    mMileage = new ArrayList<Mileage>();
  }
  
  public ArrayList<RepurchaseBrand> getBrands()
  {
    return mBrands;
  }
  
  public void setBrands(ArrayList<RepurchaseBrand> brands)
  {
    this.mBrands = brands;
  }
  
  public ArrayList<Fuel> getFuels()
  {
    return mFuels;
  }
  
  public void setFuels(ArrayList<Fuel> fuels)
  {
    this.mFuels = fuels;
  }
  
  public int getMinYear()
  {
    return mMinYear;
  }
  
  public void setMinYear(int minYear)
  {
    this.mMinYear = minYear;
  }
  
  public int getMaxYear()
  {
    return mMaxYear;
  }
  
  public void setMaxYear(int maxYear)
  {
    this.mMaxYear = maxYear;
  }

  public ArrayList<Mileage> getMileage()
  {
    return mMileage;
  }

  public void setMileage(ArrayList<Mileage> mileage)
  {
    this.mMileage = mileage;
  }

  public ArrayList<Coachwork> getCoachwork()
  {
    return mCoachwork;
  }

  public void setCoachwork(ArrayList<Coachwork> coachwork)
  {
    this.mCoachwork = coachwork;
  }
}
