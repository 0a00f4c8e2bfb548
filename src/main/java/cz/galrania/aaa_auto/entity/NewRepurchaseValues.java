/*
 * Flat Gson-mapped form of a repurchase entry. It holds numeric ids for brand, model, fuel and
 * mileage, the year, a price, a four-wheel-drive flag, contact strings, a coachwork string and two
 * consent flags. The object is filled field by field through its setters. Every numeric field is a
 * primitive, so any value left unset is written out as 0.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class NewRepurchaseValues
{
  /**
   * Brand, model, fuel and mileage are sent as int ids rather than as objects; for example,
   * choosing the mileage option with id 3 means setMileageId(3).
   */
  @SerializedName("brand")
  private int mBrandId;
  
  @SerializedName("model")
  private int mModelId;
  
  @SerializedName("year")
  private int mYear;
  
  @SerializedName("fuel")
  private int mFuelId;
  
  @SerializedName("mileage")
  private int mMileageId;
  
  /**
   * Written under the JSON key "price", although the accessors call it value.
   */
  @SerializedName("price")
  private int mValue;
  
  /**
   * Set to false explicitly, the same as the primitive default; it is written under the key
   * "drive4x4".
   */
  @SerializedName("drive4x4")
  private boolean m4x4 = false;
  
  /**
   * Contact strings left unset stay null, and Gson by default leaves null fields out of its
   * output.
   */
  @SerializedName("name")
  private String mName;
  
  @SerializedName("phone")
  private String mPhone;
  
  @SerializedName("email")
  private String mEmail;
  
  /**
   * Unlike the other selections, coachwork is a String rather than an int id.
   */
  @SerializedName("coachwork")
  private String mCoachwork;
  
  /**
   * Both consent flags are ints, not booleans, so they appear in JSON as numbers, and an unset
   * flag is 0.
   */
  @SerializedName("marketing_agree")
  private int mMarketingAgree;
  
  /**
   * The JSON key is "personal_agree", while the accessors are named getmAgree and setmAgree.
   */
  @SerializedName("personal_agree")
  private int mAgree;
  
  public NewRepurchaseValues()
  {
    
  }
  
  public int getBrandId()
  {
    return mBrandId;
  }
  
  public void setBrandId(int brandId)
  {
    this.mBrandId = brandId;
  }
  
  public int getModelId()
  {
    return mModelId;
  }
  
  public void setModelId(int modelId)
  {
    this.mModelId = modelId;
  }
  
  public int getYear()
  {
    return mYear;
  }
  
  public void setYear(int year)
  {
    this.mYear = year;
  }
  
  public int getFuelId()
  {
    return mFuelId;
  }
  
  public void setFuelId(int fuelId)
  {
    this.mFuelId = fuelId;
  }
  
  public int getMileageId()
  {
    return mMileageId;
  }
  
  public void setMileageId(int mileageId)
  {
    this.mMileageId = mileageId;
  }
  
  public int getValue()
  {
    return mValue;
  }
  
  public void setValue(int value)
  {
    this.mValue = value;
  }
  
  public boolean is4x4()
  {
    return m4x4;
  }
  
  public void set4x4(boolean l4x4)
  {
    this.m4x4 = l4x4;
  }
  
  public String getName()
  {
    return mName;
  }
  
  public void setName(String name)
  {
    this.mName = name;
  }
  
  public String getPhone()
  {
    return mPhone;
  }
  
  public void setPhone(String phone)
  {
    this.mPhone = phone;
  }
  
  public String getEmail()
  {
    return mEmail;
  }
  
  public void setEmail(String email)
  {
    this.mEmail = email;
  }
  
  public String getCoachwork()
  {
    return mCoachwork;
  }
  
  public void setCoachwork(String coachwork)
  {
    this.mCoachwork = coachwork;
  }

  public int getmMarketingAgree()
  {
    return mMarketingAgree;
  }

  public void setmMarketingAgree(int mMarketingAgree)
  {
    this.mMarketingAgree = mMarketingAgree;
  }

  public int getmAgree()
  {
    return mAgree;
  }

  public void setmAgree(int mAgree)
  {
    this.mAgree = mAgree;
  }
}
