package cz.galrania.aaa_auto.client.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.UserMessagesParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.TimeStampTake;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Describes a POST to the messages path. Its body is the TimeStampTake given to the constructor,
 * serialized by a default Gson instance to JSON and encoded as UTF-8. No basic-auth pair or X-App
 * token is sent, and UserMessagesParser decodes the reply. The TimeStampTake is held by reference,
 * so its fields are read at getContent time, not at construction.
 */
public class UserMessagesRequest extends Request {

	// --------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------
	
	// Request params
	private TimeStampTake mParams;
	// Request method
	private final String REQUEST_METHOD = "POST";
	// Request url
	private final String REQUEST_URL = "/user/messages";
	
	// --------------------------------------------------------------
	// CONSTRUCT
	// --------------------------------------------------------------
	
	/**
	 * Request to get user messages
	 * @param params timestamp and count to take
	 */
	public UserMessagesRequest(TimeStampTake params) {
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
	 * A new default Gson is built per call, and null fields are omitted from the output. A null
	 * mParams gives the text null. The JSON is passed to Logcat.d under tag LD before encoding,
	 * and bytes is left null only if UTF-8 encoding throws, which mandatory platform support for
	 * UTF-8 makes unexpected.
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
		return UserMessagesParser.parse(is);
	}
	
	
	
}
