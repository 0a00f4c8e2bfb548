package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's user password forgot response.
 *
 */
public class UserForgotResponse extends Response {

    /**
     * Status of a forgotten-password request; null until setApiStatus is called.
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
