/*
 * Carries the profile fields of an update (email, first and last name, phone) for Gson under the
 * keys in its annotations. Unlike User, it has no password or agreement fields.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class UserUpdate {
    @SerializedName("email")
    private String mEmail;

    @SerializedName("firstName")
    private String mFname;

    @SerializedName("lastName")
    private String mLname;

    @SerializedName("phone")
    private String mPhone;


    /**
     * Stores all four values as given; under Gson's default settings a null field is left out of
     * the JSON it writes.
     */
    public UserUpdate(String email, String fname, String lname, String phone){
        mEmail = email;
        mFname = fname;
        mLname = lname;
        mPhone = phone;
    }

    public void setEmail(String email){
        mEmail = email;
    }

    public String getEmail(){
        return mEmail;
    }

    public void setFirstName(String fname){
        mFname = fname;
    }

    public String getFirstName(){
        return mFname;
    }

    public void setLastName(String lname){
        mLname = lname;
    }

    public String getLastName(){
        return mLname;
    }

    public void setPhone(String phone){
        mPhone = phone;
    }

    public String getPhone(){
        return mPhone;
    }
}
