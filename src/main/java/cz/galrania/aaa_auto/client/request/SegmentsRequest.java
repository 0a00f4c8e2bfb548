/*
 * Describes a body-less GET call to the segments path under the shared base address. It sends no
 * credentials or X-App token, and hands the reply stream to SegmentsParser.
 */
package cz.galrania.aaa_auto.client.request;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.parser.SegmentsParser;
import cz.galrania.aaa_auto.client.response.Response;

import java.io.IOException;
import java.io.InputStream;

public class SegmentsRequest extends Request {
	
	private final String REQUEST_METHOD = "GET";
	private final String REQUEST_URL = "/search/segments";

	public SegmentsRequest() {}

	@Override
	public String getRequestMethod() {
		return REQUEST_METHOD;
	}

	/**
	 * Plain concatenation of the base address and /search/segments, with nothing added per
	 * request.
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

	/**
	 * IOException and Gson parse exceptions from SegmentsParser propagate unchanged.
	 */
	@Override
	public Response parseResponse(InputStream is) throws IOException,
			JsonIOException, JsonSyntaxException {
		return SegmentsParser.parse(is);
	}

}
