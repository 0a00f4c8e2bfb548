/*
 * Builds a StocksResponse from a response body: ParserHelper reads it as Stocks, the result is
 * stored as read, and the error flag marks a null result.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.entity.Stocks;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Stocks}; the response is an error when it is missing.
 */
public class StocksParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        StocksResponse response = new StocksResponse();
        Stocks stocks = ParserHelper.read(is, Stocks.class);
        response.setStocks(stocks);
        // A body that reads to null still yields a response, flagged as an error, rather than an
        // exception.
        response.setError(stocks == null);
        return response;
    }
}
