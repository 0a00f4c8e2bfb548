/*
 * Holds the four contact form fields, each mapped by @SerializedName to its JSON key; only setters
 * exist, so callers fill it field by field.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the contact form message.
 */
public class AAAMessage {

    /**
     * Gson reaches these private fields directly, so the JSON key comes from the annotation and
     * not from the field name.
     */
    @SerializedName("userName")
    private String mUserName;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("message")
    private String mMessage;

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
