/*
 * Fetches the car park with a body-less GET at the host plus /carpark/carpark. The token given to
 * the constructor is the only per-request value and comes back from getXAppToken. The body and
 * basic-auth getters return null, and CarParkParser builds the Response from the reply stream,
 * letting its IO and Gson exceptions pass to the caller.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.CarParkParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request for fetch of car park
 */
public class CarParkRequest extends Request {

    private final String REQUEST_METHOD = "GET";
    private final String REQUEST_URL = "/carpark/carpark";

    /**
     * Returned unchanged by getXAppToken; a null token passed in is handed on as null.
     */
    private String mToken;

    /**
     * Create request with x token
     */
    public CarParkRequest(String token) {
        mToken = token;
    }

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
        return mToken;
    }

    @Override
    public Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
        return CarParkParser.parse(is);
    }
}
