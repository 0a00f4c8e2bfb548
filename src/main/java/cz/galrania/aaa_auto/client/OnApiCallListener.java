/*
 * Callbacks for an ApiCall outcome: a parsed response, or a failure with its status and
 * parse-failure flag.
 */
package cz.galrania.aaa_auto.client;

import cz.galrania.aaa_auto.client.response.Response;

public interface OnApiCallListener {
	public abstract void onApiCallRespond(ApiCall apiCall,
			ResponseStatus status, Response response);

	public abstract void onApiCallFail(ApiCall apiCall, ResponseStatus status,
			boolean parseFail);
}
