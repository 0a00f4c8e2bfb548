/*
 * Describes a POST to the login path. Its body is the UserLogin given to the constructor, turned
 * into JSON by a default Gson instance and encoded as UTF-8. It sends no basic-auth pair and no
 * X-App token, and UserLoginParser decodes the reply. Only a reference to the UserLogin is kept,
 * so the body reflects that object's fields when getContent is called, not at construction.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserLoginParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.UserLogin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UserLoginRequest extends Request {
	
	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private UserLogin mParams;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user/login";

	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to login user
	 * @param params login data
	 */
	public UserLoginRequest(UserLogin params) {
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
	 * Null fields are omitted because the builder does not enable serializeNulls, and a null
	 * mParams yields the text null. Unlike some sibling requests, the JSON is not passed to Logcat
	 * here. The catch leaves bytes null, though every Java platform is required to support UTF-8.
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
		return UserLoginParser.parse(is);
	}

	
}
