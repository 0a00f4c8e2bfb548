/*
 * Builds a UserMessagesCountResponse: ParserHelper reads the body as MessagesCount, the count
 * object is stored as read, and a null read sets the error flag.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserMessagesCountResponse;
import cz.galrania.aaa_auto.entity.MessagesCount;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link MessagesCount}; the response is an error when it is missing.
 */
public class UserMessagesCountParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        UserMessagesCountResponse response = new UserMessagesCountResponse();
        MessagesCount count = ParserHelper.read(is, MessagesCount.class);
        response.setMessagesCount(count);
        // Only absence counts as an error here; the fields inside MessagesCount are not checked.
        response.setError(count == null);
        return response;
    }
}
