/*
 * Builds a body-less GET for the list of actions: getAddress joins the fixed host with the actions
 * path, and the body, basic-auth and app-token getters all return null. parseResponse passes the
 * response stream to ActionsParser and returns its Response, letting the declared IO and Gson
 * exceptions propagate.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.ActionsParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request for list of actions
 */
public class ActionsRequest extends Request {

    private final String REQUEST_METHOD = "GET";
    private final String REQUEST_URL = "/action/actions";


    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        // The address is plain concatenation, so the path must keep its leading slash; the result
        // is the host followed by /action/actions.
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

    @Override
    public Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
        return ActionsParser.parse(is);
    }
}
