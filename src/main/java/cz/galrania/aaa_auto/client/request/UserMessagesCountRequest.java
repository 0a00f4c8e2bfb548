/*
 * Describes a POST to the messages-count path. Its body is the TimeStamp given to the constructor,
 * serialized by a default Gson instance to JSON and encoded as UTF-8. No basic-auth pair or X-App
 * token is sent, and UserMessagesCountParser decodes the reply. Only a reference to the TimeStamp
 * is kept, so the body reflects its fields when getContent runs.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserMessagesCountParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.TimeStamp;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UserMessagesCountRequest extends Request {

	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private TimeStamp mParams;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user/messages-count";
	
	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to get count of user messages
	 * @param params timestamp
	 */
	public UserMessagesCountRequest(TimeStamp params) {
		mParams = params;
	}

	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	@Override
	public String getAddress() {
		return BASE_URL + REQUEST_URL;
	}

	/**
	 * A fresh default Gson is built on every call, and it drops null fields. A null mParams
	 * serializes as the text null. The JSON goes to Logcat.d under tag LD before encoding, and
	 * bytes stays null only if the UTF-8 conversion throws, which a Java platform with its
	 * mandatory UTF-8 support is not expected to do.
	 */
	@Override
	public byte[] getContent() {
		byte[] bytes = null;
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
		final String json = gson.toJson(mParams);
		Logcat.d("LD", json);
		try {
			bytes = json.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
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
		return UserMessagesCountParser.parse(is);
	}
	
	
	
}
