/*
 * Adds an item to a repurchase with a POST: Gson serializes the NewRepurchaseItem given to the
 * constructor to JSON in getContent, and it is sent as UTF-8 bytes to the host plus
 * /repurchase/add-item. Credentials and app token are null, and RepurchaseAddItemParser reads the
 * reply stream into the Response.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.RepurchaseAddItemParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.NewRepurchaseItem;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for add item to repurchase
 */
public class RepurchaseAddItemRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/repurchase/add-item";

    /**
     * Held by reference; its fields are read only when getContent serializes them.
     */
    private NewRepurchaseItem mParams;

    public RepurchaseAddItemRequest(NewRepurchaseItem params) {
        mParams = params;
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
        // The JSON goes to Logcat under tag LD; default Gson settings omit null fields, and every
        // Java platform must support UTF-8, so the catch is not hit in practice.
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
        return RepurchaseAddItemParser.parse(is);
    }
}
