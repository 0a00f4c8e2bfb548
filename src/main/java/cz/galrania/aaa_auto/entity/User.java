/*
 * Holds one account's profile for Gson to turn into JSON, with the email, names, password and
 * phone as strings and two agreement flags as ints. Each field carries a @SerializedName, so the
 * JSON keys come from the annotations and not from the m-prefixed field names. The getters and
 * setters only read and write the fields.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("email")
    private String mEmail;

    @SerializedName("firstName")
    private String mFname;

    @SerializedName("lastName")
    private String mLname;

    @SerializedName("password")
    private String mPass;

    @SerializedName("phone")
    private String mPhone;

    /**
     * Written as a JSON number under "marketing_agree"; the class puts no limit on the value, and
     * the same holds for the int under "personal_agree".
     */
    @SerializedName("marketing_agree")
    private int mMarketing;

    @SerializedName("personal_agree")
    private int mAgree;

    /**
     * Fills every field at once and stores each value as given, with no check for null or empty
     * strings.
     */
    public User(String email, String fname, String lname, String pass, String phone, int marketing, int agree){
        mEmail = email;
        mFname = fname;
        mLname = lname;
        mPass = pass;
        mPhone = phone;
        mMarketing = marketing;
        mAgree = agree;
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

    public void setPassword(String pass){
        mPass = pass;
    }

    public String getPassword(){
        return mPass;
    }

    public void setPhone(String phone){
        mPhone = phone;
    }

    public String getPhone(){
        return mPhone;
    }

    public int getmMarketing() {
        return mMarketing;
    }

    public void setmMarketing(int mMarketing) {
        this.mMarketing = mMarketing;
    }

    public int getmAgree() {
        return mAgree;
    }

    public void setmAgree(int mAgree) {
        this.mAgree = mAgree;
    }
}
