/*
 * Asks the Google Maps Directions web service for a route between two coordinate pairs with a
 * body-less GET. The constructor stores the start and end latitude and longitude plus a park name,
 * and getAddress writes the four numbers into the query string. DirectionParser turns the JSON
 * reply into the Response, while getName returns the name, which never goes into the request.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.DirectionParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request for directions between two positions
 */
public class DirectionRequest extends Request {

    private final String REQUEST_METHOD = "GET";
    private final String REQUEST_URL_START = "https://maps.googleapis.com/maps/api/directions/json?origin=";
    private final String REQUEST_URL_DESTINATION = "&destination=";
    private final String REQUEST_URL_END = "&sensor=true";
    private final String SEPARATOR = ",";
    /**
     * Each point is held as latitude then longitude, the order in which getAddress writes them.
     */
    private double mStartLat, mStartLng, mEndLat, mEndLng;
    private String mName;

    public DirectionRequest(double startLat, double startLng, double endLat, double endLng, String parkName) {
        mStartLat = startLat;
        mStartLng = startLng;
        mEndLat = endLat;
        mEndLng = endLng;
        mName = parkName;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        // Doubles are appended in their Java string form: start 50.08, 14.42 and end 49.19, 16.6
        // give origin=50.08,14.42&destination=49.19,16.6&sensor=true after the base URL.
        StringBuilder builder = new StringBuilder();
        builder.append(REQUEST_URL_START);
        builder.append(mStartLat);
        builder.append(SEPARATOR);
        builder.append(mStartLng);
        builder.append(REQUEST_URL_DESTINATION);
        builder.append(mEndLat);
        builder.append(SEPARATOR);
        builder.append(mEndLng);
        builder.append(REQUEST_URL_END);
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
        return DirectionParser.parse(is);
    }

    public String getName() {
        return mName;
    }
}
