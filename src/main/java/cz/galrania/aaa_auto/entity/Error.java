/*
 * Holds an error returned by the JSON API: Gson fills the code and message from the "code" and
 * "message" keys, and the accessors expose them unchanged.
 */
package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data transfer object pro chybu JSON API
 */
public class Error {

    /**
     * Kod chyby
     */
    @SerializedName("code")
    private int mCode;

    /**
     * Chybova zprava
     */
    @SerializedName("message")
    private String mMessage;

    public void setCode(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
