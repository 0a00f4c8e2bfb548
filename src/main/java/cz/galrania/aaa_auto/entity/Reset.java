/*
 * Gson request body that carries only an "email" field, set once through the constructor.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class Reset
{
  @SerializedName("email")
  private String mEmail;
  
  public Reset(String email)
  {
    mEmail = email;
  }
}
