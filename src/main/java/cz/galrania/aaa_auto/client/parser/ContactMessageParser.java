/*
 * Wraps a status reply in a ContactMessageResponse. ApiStatus is exempt from ParserHelper's
 * error-status check, so an error reply still gives a non-null status.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.ContactMessageResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.ApiStatus;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link ApiStatus}; the response is an error when it is missing.
 */
public class ContactMessageParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        ContactMessageResponse response = new ContactMessageResponse();
        ApiStatus status = ParserHelper.read(is, ApiStatus.class);
        response.setApiStatus(status);
        // The flag is raised only by an empty body; any error the server reports is carried inside
        // the status itself.
        response.setError(status == null);
        return response;
    }
}
