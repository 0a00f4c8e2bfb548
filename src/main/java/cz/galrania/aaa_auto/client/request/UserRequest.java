/*
 * Describes a GET to the /user path with no body and no basic-auth pair. The user token from the
 * constructor is returned as the X-App token. UserParser decodes the reply.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class UserRequest extends Request {
	
	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------

	// Request token
	private String mToken;
	// Request method
	private final String REQUEST_METHOD = "GET";
	// Request url
	private final String REQUEST_URL = "/user";

	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to get user data
	 * @param token user token
	 */
	public UserRequest(String token) {
		mToken = token;
	}

	// --------------------------------------------------------------
	// METHODS
	// --------------------------------------------------------------
	
	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	/**
	 * This is the same /user path that UserUpdateRequest posts to; only the GET method from
	 * getRequestMethod tells the two calls apart.
	 */
	@Override
	public String getAddress() {
		return BASE_URL + REQUEST_URL;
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

	/**
	 * Returns the constructor's token unchanged, with no null or empty check.
	 */
	@Override
	public String getXAppToken() {
		return mToken;
	}

	@Override
	public Response parseResponse(InputStream is) throws IOException,
			JsonIOException, JsonSyntaxException {
		return UserParser.parse(is);
	}


	
	
}
