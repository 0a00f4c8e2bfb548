/*
 * Describes a POST to the forgot-password path. Its body is the Reset given to the constructor,
 * serialized by Gson to JSON and encoded as UTF-8. No basic-auth pair or X-App token is sent, and
 * UserForgotParser decodes the reply. Only a reference to the Reset is kept, and the body is
 * rebuilt on every getContent call, so later changes to that object show up in the bytes.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserForgotParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.Reset;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UserForgotRequest extends Request {

	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private Reset mParams;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user/forgot";

	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request for a forgotten password
	 * @param params reset data
	 */
	public UserForgotRequest(Reset params) {
		mParams = params;
	}

	// --------------------------------------------------------------
	// METHODS
	// --------------------------------------------------------------
	
	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	@Override
	public String getAddress() {
		return BASE_URL + REQUEST_URL;
	}

	/**
	 * A default Gson leaves null fields out of the JSON, and a null mParams becomes the text null.
	 * The JSON is passed to Logcat.d under tag LD before encoding. Every Java platform must
	 * support UTF-8, so the catch, which would leave bytes null, is not expected to run.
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
		return UserForgotParser.parse(is);
	}

	
	
}
