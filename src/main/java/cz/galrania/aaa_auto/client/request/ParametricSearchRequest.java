/*
 * Fetches search results with a POST: Gson turns the SelectSearchParams given at construction into
 * a JSON body in getContent, encoded as UTF-8. It is posted to the host plus
 * /search/parametric-search with no credentials or app token, and ParametricSearchParser builds
 * the returned Response from the reply stream.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.ParametricSearchParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.SelectSearchParams;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for show results of search
 */
public class ParametricSearchRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/search/parametric-search";

    /**
     * Stored as passed in; each getContent call serializes its current state, so reusing one
     * request after editing the params sends the edited values.
     */
    private SelectSearchParams mParams;

    /**
     * Create request with request params
     */
    public ParametricSearchRequest(SelectSearchParams params) {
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
        // The JSON is passed to Logcat.e under tag param; UTF-8 cannot be missing on a standard
        // Java platform, so the catch only satisfies the checked exception.
        Logcat.e("param", data);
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
        return ParametricSearchParser.parse(is);
    }
}
