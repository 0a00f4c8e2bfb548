package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.UserLoginToken;

/**
 * API's user login response.
 *
 */
public class UserLoginResponse extends Response {

    /**
     * The login payload is a UserLoginToken; it stays null until setUser runs.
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
