/*
 * Builds a RepurchaseModelsResponse from the body read as JSON RepurchaseModels. It fails when
 * ParserHelper returns null, for an empty body or an error status object, or when the parsed
 * object has no models list.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.RepurchaseModelsResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.RepurchaseModels;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link RepurchaseModels}; the response is an error when it is missing or has no list.
 */
public class RepurchaseModelsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        RepurchaseModelsResponse response = new RepurchaseModelsResponse();
        RepurchaseModels models = ParserHelper.read(is, RepurchaseModels.class);
        response.setModels(models);
        // An empty models list is not null, so it still counts as success.
        response.setError(models == null || models.getModels() == null);
        return response;
    }
}
