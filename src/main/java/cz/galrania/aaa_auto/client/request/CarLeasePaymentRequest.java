/*
 * Sends the car lease payment query as a POST: a default Gson instance in getContent serializes
 * the CarLeaseParams passed to the constructor, and the JSON goes as UTF-8 bytes to the host plus
 * /car/lease-payment. Credentials and app token are null, and CarLeasePaymentParser reads the
 * reply stream into the Response that parseResponse returns.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.CarLeasePaymentParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CarLeaseParams;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for count car lease payment
 */
public class CarLeasePaymentRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/car/lease-payment";

    /**
     * The reference given to the constructor; it is not copied, and getContent serializes whatever
     * it holds at call time.
     */
    private CarLeaseParams mParams;

    /**
     * Create request with params
     */
    public CarLeasePaymentRequest(CarLeaseParams carLeaseParams) {
        mParams = carLeaseParams;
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
        // A fresh Gson with default settings is built per call, so fields that are null in mParams
        // are left out of the JSON.
        Gson gson = new GsonBuilder().create();

        String data = gson.toJson(mParams);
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
        return CarLeasePaymentParser.parse(is);
    }
}
