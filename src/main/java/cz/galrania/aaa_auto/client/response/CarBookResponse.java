package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's car booking response.
 *
 */
public class CarBookResponse extends Response {

    /**
     * Populated only through setApiStatus; getApiStatus returns null until it is called.
     */
    private ApiStatus mStatus;

    /**
     * Returns {@link ApiStatus}
     * @return {@link ApiStatus}
     */
    public ApiStatus getApiStatus() {
        return mStatus;
    }

    public void setApiStatus(ApiStatus status) {
        this.mStatus = status;
    }
}
