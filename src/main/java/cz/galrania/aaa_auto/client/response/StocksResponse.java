package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Stocks;

/**
 * API's Stocks response.
 *
 */
public class StocksResponse extends Response {

    /**
     * Holds the Stocks payload; getStocks returns null until setStocks runs.
     */
    private Stocks mStocks;

    /**
     * Returns {@link Stocks}
     * @return {@link Stocks}
     */
    public Stocks getStocks() {
        return mStocks;
    }

    public void setStocks(Stocks stocks) {
        this.mStocks = stocks;
    }
}
