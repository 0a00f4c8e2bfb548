/*
 * Builds a DirectionResponse from the body read as JSON Direction. An empty body or an error
 * status object comes back as null, and that null alone sets the error flag.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.DirectionResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Direction;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Direction}; the response is an error when it is missing.
 */
public class DirectionParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        DirectionResponse response = new DirectionResponse();
        Direction direction = ParserHelper.read(is, Direction.class);
        response.setDirection(direction);
        // A Direction with missing fields still counts as success here.
        response.setError(direction == null);
        return response;
    }
}
