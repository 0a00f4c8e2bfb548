/*
 * Books a car with a POST: the BookCar passed to the constructor becomes a UTF-8 JSON body in
 * getContent, and the address is the fixed host plus /car/book-car. No basic-auth credentials or
 * app token are supplied, and CarBookParser turns the reply stream into the returned Response.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.CarBookParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.BookCar;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for book a car in car park
 */
public class CarBookRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/car/book-car";

    /**
     * Kept by reference and serialized anew on each getContent call, so edits to the BookCar
     * before the body is read end up in it.
     */
    private BookCar mParams;

    public CarBookRequest(BookCar bookCar) {
        mParams = bookCar;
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
        // The JSON goes to Logcat under tag LD; since every Java platform supports UTF-8, the
        // catch is not reached in practice.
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
        return CarBookParser.parse(is);
    }
}
