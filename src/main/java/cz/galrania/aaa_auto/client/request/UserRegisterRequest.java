/*
 * Describes a POST to the register path. Its body is the User given to the constructor, serialized
 * by a default Gson instance to JSON and encoded as UTF-8. It sends no basic-auth pair and no
 * X-App token, and UserRegisterParser decodes the reply. The User is kept by reference, so its
 * fields are read when getContent is called.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserRegisterParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UserRegisterRequest extends Request {

	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private User mParams;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user/register";
	
	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to register user
	 * @param params user to register
	 */
	public UserRegisterRequest(User params) {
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
	 * Null User fields are omitted because serializeNulls is not enabled, and a null mParams
	 * yields the text null. The JSON is not logged here. Since every Java platform must support
	 * UTF-8, the catch that leaves bytes null is not expected to run.
	 */
	@Override
	public byte[] getContent() {
		byte[] bytes = null;
		final GsonBuilder builder = new GsonBuilder();
		final Gson gson = builder.create();
		final String json = gson.toJson(mParams);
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
		return UserRegisterParser.parse(is);
	}
	
	
	
}
