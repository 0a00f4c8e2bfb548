package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's user password set response.
 *
 */
public class UserPassResponse extends Response {

    /**
     * Status of a password-set request; null until setApiStatus is called.
     */
    private ApiStatus mStatus;

    /**
     * Returns {@link ApiStatus}
     * @return {@link ApiStatus}
     */
    public ApiStatus getApiStatus() {
        return mStatus;
    }

    public void setApiStatus(ApiStatus user) {
        this.mStatus = user;
    }

}
