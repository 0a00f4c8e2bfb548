/*
 * Builds a RepurchaseBrandsResponse from the body read as JSON RepurchaseBrands. ParserHelper
 * returns null for an empty body or an error status object, and that null sets the error flag.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.RepurchaseBrandsResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.RepurchaseBrands;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link RepurchaseBrands}; the response is an error when it is missing.
 */
public class RepurchaseBrandsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        RepurchaseBrandsResponse response = new RepurchaseBrandsResponse();
        RepurchaseBrands brands = ParserHelper.read(is, RepurchaseBrands.class);
        // The brands are stored through setParameters; a null from the helper is stored as well.
        response.setParameters(brands);
        response.setError(brands == null);
        return response;
    }
}
