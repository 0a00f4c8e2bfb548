package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.CarUpdateResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CarIds;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link CarIds}; the response is an error when it is missing or has no list.
 */
public class CarUpdateParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        CarUpdateResponse response = new CarUpdateResponse();
        CarIds carIds = ParserHelper.read(is, CarIds.class);
        response.setCarIds(carIds);
        response.setError(carIds == null || carIds.getResults() == null);
        return response;
    }
}
