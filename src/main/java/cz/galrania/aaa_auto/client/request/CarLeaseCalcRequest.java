/*
 * Asks for a lease payment calculation with a POST: Gson turns the CalcSend given at construction
 * into a JSON body in getContent, encoded as UTF-8. It is sent to the host plus /car/lease-calc
 * without credentials or app token, and CarLeaseCalcParser converts the reply stream into the
 * Response that parseResponse returns.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.CarLeaseCalcParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CalcSend;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for count payment for car lease
 */
public class CarLeaseCalcRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/car/lease-calc";

    /**
     * Stored as given and read only in getContent, where each call serializes its current field
     * values.
     */
    private CalcSend mParams;

    public CarLeaseCalcRequest(CalcSend calcSend) {
        mParams = calcSend;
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
        Gson gson = new GsonBuilder().create();

        String data = gson.toJson(mParams);
        // Hands the JSON to Logcat under tag LD; the UTF-8 lookup by name cannot fail on a
        // standard Java platform, so the catch only guards the checked exception.
        Logcat.d("LD", data);
        try {
            array = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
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
        return null;
    }

    @Override
    public Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
        return CarLeaseCalcParser.parse(is);
    }
}
