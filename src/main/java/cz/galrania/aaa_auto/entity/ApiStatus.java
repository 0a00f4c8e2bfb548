package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Status part of an API response: mSuccess holds the success value as an int, and mError holds the
 * error details. When a key is absent they keep their defaults, 0 and null.
 */
public class ApiStatus {

    /**
     * success property
     */
    @SerializedName ("success")
    private int mSuccess;

    /**
     * error exception property
     */
    @SerializedName ("error")
    private Error mError;

    /**
     * Set object error status param.
     *
     * @param error status param
     */
    public void setError(Error error) {
        mError = error;
    }

    /**
     * Get object errors.
     *
     * @return error
     */
    public Error getError() {
        return mError;
    }

    public int getSuccess() {
        return mSuccess;
    }

    public void setSuccess(int success) {
        this.mSuccess = success;
    }
}
