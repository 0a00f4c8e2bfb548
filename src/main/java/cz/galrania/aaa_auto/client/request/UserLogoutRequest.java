/*
 * Describes a GET to the logout path with no body and no basic-auth pair. The user token passed to
 * the constructor is the only data for this call and is returned as the X-App token.
 * UserLogoutParser decodes the reply.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserLogoutParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class UserLogoutRequest extends Request {

	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request token
	private String mToken;
	// Request method
	private final String REQUEST_METHOD = "GET";
	// Request url
	private final String REQUEST_URL = "/user/logout";
	
	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to log out user
	 * @param token user token
	 */
	public UserLogoutRequest(String token) {
		// Stored as given, with no check for null or empty.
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
	 * Returns the constructor's token unchanged; the request types with no user token return null
	 * here instead.
	 */
	@Override
	public String getXAppToken() {
		return mToken;
	}

	@Override
	public Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
		return UserLogoutParser.parse(is);
	}
	
	
	
}
