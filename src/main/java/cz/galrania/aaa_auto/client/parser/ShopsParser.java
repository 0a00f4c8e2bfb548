package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.ShopsResponse;
import cz.galrania.aaa_auto.entity.Shops;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Shops}; the response is an error when it is missing or has no list.
 */
public class ShopsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        ShopsResponse response = new ShopsResponse();
        Shops shops = ParserHelper.read(is, Shops.class);
        response.setShops(shops);
        response.setError(shops == null || shops.getShops() == null);
        return response;
    }
}
