/*
 * Carries an email and a password as a two-field object that Gson reads or writes under the keys
 * "email" and "password"; the constructor and setters store values unchecked.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class UserLogin {
    @SerializedName("email")
    private String mEmail;

    @SerializedName("password")
    private String mPass;

    public UserLogin(String email, String pass){
        mEmail = email;
        mPass = pass;
    }

    public void setEmail(String email){
        mEmail = email;
    }

    public String getEmail(){
        return mEmail;
    }

    public void setPassword(String pass){
        mPass = pass;
    }

    public String getPassword(){
        return mPass;
    }
}
