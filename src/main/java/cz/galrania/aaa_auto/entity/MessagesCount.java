/*
 * Gson target for the integer "messages-count" field of a JSON reply; if the key is absent the
 * count stays zero.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class MessagesCount
{
  @SerializedName("messages-count")
  private int mMessagesCount;
  
  public int getMessagesCount()
  {
    return mMessagesCount;
  }
}
