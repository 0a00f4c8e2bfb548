/*
 * Describes a body-less GET call to the stocks path under the shared base address. It sends no
 * credentials or X-App token, and decodes the reply with StocksParser.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.StocksParser;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.utility.Logcat;

import java.io.IOException;
import java.io.InputStream;

public class StocksRequest extends Request {

	private final String REQUEST_METHOD = "GET";
	private final String REQUEST_URL = "/stocks";

	public StocksRequest() {}
	
	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	/**
	 * Gives the same text as plain concatenation of the base address and /stocks. It also passes
	 * that address to Logcat.d under tag LD, so every call to this getter logs it once before
	 * returning.
	 */
	@Override
	public String getAddress() {
		StringBuilder sb = new StringBuilder();
		sb.append(BASE_URL);
		sb.append(REQUEST_URL);
        Logcat.d("LD", sb.toString());
		return sb.toString();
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
		return StocksParser.parse(is);
	}

}
