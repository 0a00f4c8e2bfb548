/*
 * Describes a body-less GET call to the get-shops path under the shared base address. It sends no
 * credentials or X-App token, and hands the reply stream to ShopsParser for decoding.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.ShopsParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class ShopsRequest extends Request {

	private final String REQUEST_METHOD = "GET";
	private final String REQUEST_URL = "/aaa/get-shops";

	public ShopsRequest() {}

	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	/**
	 * Plain concatenation of the base address and /aaa/get-shops, with no country or language
	 * parameters.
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

	@Override
	public String getXAppToken() {
		return null;
	}

	@Override
	public Response parseResponse(InputStream is) throws IOException,
			JsonIOException, JsonSyntaxException {
		return ShopsParser.parse(is);
	}

}
