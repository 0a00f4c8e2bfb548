/*
 * Asks with a POST how many search results the given parameters would yield: Gson serializes the
 * SelectSearchParamsCount passed in into a UTF-8 JSON body in getContent. The body goes to the
 * host plus /search/parametric-count without credentials or app token, and ParametricCountParser
 * reads the reply stream into the Response.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.ParametricCountParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.SelectSearchParamsCount;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for get number of search results
 */
public class ParametricCountRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/search/parametric-count";

    /**
     * Kept by reference and serialized anew in each getContent call, so edits made before the body
     * is read are included.
     */
    private SelectSearchParamsCount mParams;

    /**
     * Create request with params
     */
    public ParametricCountRequest(SelectSearchParamsCount params) {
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
        // The JSON goes to the single-argument Logcat.e overload rather than a tagged call;
        // default Gson settings leave null fields out of that JSON.
        Logcat.e(data);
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
        return ParametricCountParser.parse(is);
    }
}
