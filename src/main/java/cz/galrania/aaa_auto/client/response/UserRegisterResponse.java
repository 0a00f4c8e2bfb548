package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.ApiStatus;

/**
 * API's user register response.
 *
 */
public class UserRegisterResponse extends Response {

    /**
     * Holds a status, not a user object; it is null until setApiStatus runs.
     */
    private ApiStatus mStatus;

    /**
     * Returns {@link ApiStatus} of registered user.
     * @return {@link ApiStatus}
     */
    public ApiStatus getApiStatus() {
        return mStatus;
    }

    public void setApiStatus(ApiStatus user) {
        this.mStatus = user;
    }

}
