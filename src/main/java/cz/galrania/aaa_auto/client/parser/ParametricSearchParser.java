/*
 * Builds a ParametricSearchResponse from the body read as JSON SearchResult. The response fails
 * when ParserHelper returns null, for an empty body or an error status object, and also when the
 * result has no params.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.ParametricSearchResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.SearchResult;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link SearchResult}; the response is an error when it is missing or has no list.
 */
public class ParametricSearchParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        ParametricSearchResponse response = new ParametricSearchResponse();
        SearchResult results = ParserHelper.read(is, SearchResult.class);
        response.setSearchResults(results);
        // A result without params is still stored even though the flag marks it failed.
        response.setError(results == null || results.getParams() == null);
        return response;
    }
}
