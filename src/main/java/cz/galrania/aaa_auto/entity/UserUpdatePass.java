/*
 * Pairs the current password, sent under "passwordOld", with the new one under "password" for
 * Gson; the constructor and setters store both values without checks.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class UserUpdatePass {
    @SerializedName("passwordOld")
    private String mPassOld;

    @SerializedName("password")
    private String mPass;



    public UserUpdatePass(String passOld, String pass) {
        mPassOld = passOld;
        mPass = pass;
    }

    public void setOldPass(String passOld){
        mPassOld = passOld;
    }

    public String getOldPass(){
        return mPassOld;
    }

    public void setPass(String pass){
        mPass = pass;
    }

    public String getPass(){
        return mPass;
    }
}
