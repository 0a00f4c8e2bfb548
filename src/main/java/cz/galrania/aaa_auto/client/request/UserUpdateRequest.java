/*
 * Describes a POST to the /user path, the same path UserRequest reads with GET. It carries a
 * UserUpdate serialized to UTF-8 JSON as the body and the user token as the X-App token. No
 * basic-auth pair is sent, and UserUpdateParser decodes the reply. Both constructor arguments are
 * kept by reference and read only when getContent or getXAppToken is called, so their state at
 * that moment is what those methods return.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserUpdateParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.UserUpdate;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UserUpdateRequest extends Request {
	
	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private UserUpdate mParams;
	
	// Request token
	private String mToken;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user";
	
	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------

	/**
	 * Request to update user
	 * @param params user data to update
	 * @param token user token
	 */
	public UserUpdateRequest(UserUpdate params, String token) {
		mParams = params;
		mToken = token;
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
	 * A fresh default Gson is built per call, and it leaves out null fields; a null mParams gives
	 * the text null. The JSON is passed to Logcat.d under tag LD before UTF-8 encoding, and bytes
	 * stays null only if that encoding throws.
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

	/**
	 * The token is passed through as given, with no null or empty check.
	 */
	@Override
	public String getXAppToken() {
		return mToken;
	}

	@Override
	public Response parseResponse(InputStream is) throws IOException, JsonIOException, JsonSyntaxException {
		return UserUpdateParser.parse(is);
	}

	
	
}
