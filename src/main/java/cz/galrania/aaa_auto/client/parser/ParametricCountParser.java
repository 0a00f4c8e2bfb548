/*
 * Builds a ParametricCountResponse from the body read as JSON CarCount. An empty body or an error
 * status object yields null from ParserHelper, and only then is the error flag raised.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.ParametricCountResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CarCount;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link CarCount}; the response is an error when it is missing.
 */
public class ParametricCountParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        ParametricCountResponse response = new ParametricCountResponse();
        CarCount carCount = ParserHelper.read(is, CarCount.class);
        response.setCarCount(carCount);
        // A count object with default fields still counts as success.
        response.setError(carCount == null);
        return response;
    }
}
