/*
 * Sends a contact message as a POST: getContent serializes the AAAMessage stored by the
 * constructor to JSON and encodes it as UTF-8. The address is the fixed host plus /aaa/message, no
 * credentials or app token are set, and ContactMessageParser produces the Response from the reply
 * stream.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.ContactMessageParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.AAAMessage;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request for send contact message
 */
public class ContactMessageRequest extends Request {

    private final String REQUEST_METHOD = "POST";
    private final String REQUEST_URL = "/aaa/message";

    /**
     * Held by reference and serialized each time getContent runs, so the body reflects the message
     * at that moment.
     */
    private AAAMessage mMessage;

    /**
     * Create request for send contact message
     */
    public ContactMessageRequest(AAAMessage message) {
        mMessage = message;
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
        // Default Gson settings omit fields that are null from the JSON, and the text is handed to
        // Logcat under tag LD before encoding.
        Gson gson = new GsonBuilder().create();

        String data = gson.toJson(mMessage);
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
        return ContactMessageParser.parse(is);
    }
}
