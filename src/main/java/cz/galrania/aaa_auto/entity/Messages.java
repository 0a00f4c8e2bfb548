/*
 * Gson target for a JSON object whose "messages" array becomes a list of Message items.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Messages
{
  @SerializedName("messages")
  private ArrayList<Message> mMessage;
  
  public ArrayList<Message> getMessages()
  {
    return mMessage;
  }
}
