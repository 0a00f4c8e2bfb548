/*
 * Builds a SearchParamsResponse from the body read as JSON SearchParams. An empty body or an error
 * status object comes back from ParserHelper as null, and that null is what marks the response
 * failed.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.SearchParamsResponse;
import cz.galrania.aaa_auto.entity.SearchParams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link SearchParams}; the response is an error when it is missing.
 */
public class SearchParamsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        SearchParamsResponse response = new SearchParamsResponse();
        SearchParams params = ParserHelper.read(is, SearchParams.class);
        response.setSearchParams(params);
        // Malformed JSON throws out of parse instead of reaching this flag.
        response.setError(params == null);
        return response;
    }
}
