/*
 * Gson wrapper that nests a NewRepurchaseValues object under the key "item", giving JSON shaped
 * like {"item": {...}}.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class NewRepurchaseItem
{
  @SerializedName("item")
  private NewRepurchaseValues mValues;
  
  public NewRepurchaseItem()
  {
    
  }
  
  public NewRepurchaseValues getRepurchaseValues()
  {
    return mValues;
  }
  
  public void setRepurchaseValues(NewRepurchaseValues values)
  {
    this.mValues = values;
  }
}
