/*
 * Describes a POST to the password-change path, and it carries two things. The body is a
 * UserUpdatePass serialized by a default Gson instance into UTF-8 JSON, and the user token is
 * returned as the X-App token. No basic-auth pair is sent, and UserPassParser decodes the reply.
 * Both values come from the constructor and are kept by reference, so the body follows the
 * UserUpdatePass fields as they are when getContent runs.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserPassParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.UserUpdatePass;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UserPassRequest extends Request {

	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private UserUpdatePass mParams;

	// Request token
	private String mToken;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user/pass";

	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to update user password
	 * @param params password update data
	 * @param token user token
	 */
	public UserPassRequest(UserUpdatePass params, String token) {
		mParams = params;
		mToken = token;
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
	 * This JSON is not passed to Logcat, unlike the getContent of several sibling requests. Null
	 * fields are dropped by the default Gson, and bytes stays null only if the UTF-8 conversion
	 * throws, which is not expected given mandatory UTF-8 support.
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
		return mToken;
	}

	@Override
	public Response parseResponse(InputStream is) throws IOException,
			JsonIOException, JsonSyntaxException {
		return UserPassParser.parse(is);
	}


	
	
}
