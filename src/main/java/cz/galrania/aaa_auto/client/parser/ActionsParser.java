/*
 * Builds an ActionsResponse from an API body. ParserHelper reads the stream as JSON Actions and
 * returns null for an empty body or for an error status object, and only that null sets the error
 * flag.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.ActionsResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Actions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Actions}; the response is an error when it is missing.
 */
public class ActionsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        ActionsResponse response = new ActionsResponse();
        Actions actions = ParserHelper.read(is, Actions.class);
        response.setActions(actions);
        // Malformed JSON never reaches this line; the exception leaves parse.
        response.setError(actions == null);
        return response;
    }
}
