package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Shops;

/**
 * API's Shops response.
 *
 */
public class ShopsResponse extends Response {

    /**
     * Holds the Shops payload; getShops returns null until setShops runs.
     */
    private Shops mShops;

    /**
     * Returns {@link Shops}
     * @return {@link Shops}
     */
    public Shops getShops() {
        return mShops;
    }

    public void setShops(Shops shops) {
        this.mShops = shops;
    }
}
