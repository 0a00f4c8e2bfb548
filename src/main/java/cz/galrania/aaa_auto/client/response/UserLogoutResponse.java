package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's user logout response.
 *
 */
public class UserLogoutResponse extends Response {

    /**
     * Status of a logout request; null until setApiStatus is called.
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
