package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.RepurchaseModelsParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * GET for the models of one repurchase brand. It sends no body, no basic auth credentials and no
 * user token; every such getter returns null.
 */
public class RepurchaseModelsRequest extends Request {

    private final String REQUEST_METHOD = "GET";
    private final String REQUEST_URL = "/repurchase/models?brand=";

    // Brand id as text, sent as the query value unencoded
    private String mBrand;

    public RepurchaseModelsRequest(String brand) {
        mBrand = brand;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        // BASE_URL ends without a slash, so REQUEST_URL must begin with one.
        return BASE_URL + REQUEST_URL + mBrand;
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
    public Response parseResponse(InputStream is) throws IOException,
            JsonIOException, JsonSyntaxException {
        // JSON and I/O exceptions raised while parsing are passed on to the caller unchanged.
        return RepurchaseModelsParser.parse(is);
    }

}
