/*
 * Builds a UserMessagesResponse from the body read as Messages, keeping the object even when the
 * response is flagged as an error.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.UserMessagesResponse;
import cz.galrania.aaa_auto.entity.Messages;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Messages}; the response is an error when it is missing or has no list.
 */
public class UserMessagesParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        UserMessagesResponse response = new UserMessagesResponse();
        Messages messages = ParserHelper.read(is, Messages.class);
        response.setMessages(messages);
        // The short-circuit keeps getMessages from being called on null; a present Messages with a
        // null list is still an error, while an empty list is not.
        response.setError(messages == null || messages.getMessages() == null);
        return response;
    }
}
