/*
 * Posts to the host plus /carpark/update with a CarParkUpdate body, an app token, or both,
 * depending on which constructor was used. getContent serializes the update to UTF-8 JSON only
 * when one was given, and getXAppToken returns whatever token was set. The basic-auth getters
 * return null, and CarUpdateParser turns the reply stream into the Response.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.CarUpdateParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CarParkUpdate;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for update a car park
 */
public class CarUpdateRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/carpark/update";

    private String mToken;
    private CarParkUpdate mUpdate;

    /**
     * With only an update the token stays null, so getXAppToken returns null.
     */
    public CarUpdateRequest(CarParkUpdate update) {
        mUpdate = update;
    }

    /**
     * With only a token the update stays null, so getContent returns null and the POST has no
     * body.
     */
    public CarUpdateRequest(String token) {
        mToken = token;
    }

    public CarUpdateRequest(CarParkUpdate update, String token) {
        mUpdate = update;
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
        byte[] array = null;
        if (mUpdate != null) {
            Gson gson = new GsonBuilder().create();
            String data = gson.toJson(mUpdate);
            // The JSON is passed to Logcat.e under tag updateRequest, not the LD tag the other
            // body-carrying requests use.
            Logcat.e("updateRequest", data);
            try {
                array = data.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return array;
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
        return CarUpdateParser.parse(is);
    }
}
