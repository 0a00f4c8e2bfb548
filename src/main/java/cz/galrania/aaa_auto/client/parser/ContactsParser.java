/*
 * Builds a ContactsResponse from the body read as JSON Contact. ParserHelper gives null for an
 * empty body and for an error status object, since Contact has no status of its own.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.ContactsResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Contact;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link Contact}; the response is an error when it is missing.
 */
public class ContactsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        ContactsResponse response = new ContactsResponse();
        Contact contact = ParserHelper.read(is, Contact.class);
        response.setContact(contact);
        // Only that null counts as failure; malformed JSON throws out of parse.
        response.setError(contact == null);
        return response;
    }
}
