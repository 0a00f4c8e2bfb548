/*
 * Fetches translated strings with a body-less GET at the fixed host plus /lang, with no
 * credentials or app token. parseResponse returns the Response that LangParser builds from the
 * reply stream.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.LangParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request for fetch of translated strings
 */
public class LangRequest extends Request {

    private final String REQUEST_METHOD = "GET";
    private final String REQUEST_URL = "/lang";

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.autodealer.example");
        builder.append(REQUEST_URL);
        // The address is written to Logcat under tag LD before being returned; toString is called
        // twice and yields two equal strings, so the logged value matches the returned one.
        Logcat.d("LD", builder.toString());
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
        return LangParser.parse(is);
    }
}
