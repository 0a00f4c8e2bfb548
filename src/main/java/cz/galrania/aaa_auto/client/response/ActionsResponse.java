package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Actions;

/**
 * API's Actions response.
 *
 */
public class ActionsResponse extends Response {

    /**
     * Populated only through setActions; getActions returns null until then.
     */
    private Actions mActions;

    /**
     * Returns {@link Actions}
     * @return {@link Actions}
     */
    public Actions getActions() {
        return mActions;
    }

    public void setActions(Actions actions) {
        this.mActions = actions;
    }
}
