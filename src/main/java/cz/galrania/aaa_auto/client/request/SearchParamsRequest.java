/*
 * Describes a body-less GET call to the search-params path under the shared base address. It sends
 * no credentials or X-App token, and passes the reply stream to SearchParamsParser.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.SearchParamsParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class SearchParamsRequest extends Request {
	
	private final String REQUEST_METHOD = "GET";
	private final String REQUEST_URL = "/search/search-params";

	public SearchParamsRequest() {}

	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	/**
	 * Plain concatenation of the base address and /search/search-params, with no query string
	 * added for country or language.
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
		return SearchParamsParser.parse(is);
	}

}
