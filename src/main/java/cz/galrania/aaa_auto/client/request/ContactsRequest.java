/*
 * Fetches contacts with a body-less GET at the fixed host plus /aaa/contacts. Every credential,
 * token and body getter returns null, so the request carries only method and address, and
 * ContactsParser turns the reply stream into the returned Response.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.ContactsParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request for fetch of contacts
 */
public class ContactsRequest extends Request {

    private final String REQUEST_METHOD = "GET";
    private final String REQUEST_URL = "/aaa/contacts";

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.autodealer.example");
        builder.append(REQUEST_URL);
        return builder.toString();
    }

    @Override
    public byte[] getContent() {
        return null;
    }

    @Override
    public String getBasicAuthUsername() {
        return null;
    }

    @Override
    public String getBasicAuthPassword() {
        return null;
    }

    @Override
    public String getXAppToken() {
        return null;
    }

    /**
     * The declared IOException and Gson exceptions from ContactsParser are not caught here and
     * reach the caller.
     */
    @Override
    public Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
        return ContactsParser.parse(is);
    }
}
