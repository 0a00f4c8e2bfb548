package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.UserLoginToken;

/**
 * API's user response.
 *
 */
public class UserResponse extends Response {

    /**
     * Holds the same UserLoginToken type as the login response; null until set.
     */
    private UserLoginToken mUser;

    /**
     * Returns {@link UserLoginToken} of logged in user.
     * @return {@link UserLoginToken}
     */
    public UserLoginToken getUser() {
        return mUser;
    }

    public void setUser(UserLoginToken user) {
        this.mUser = user;
    }
}
