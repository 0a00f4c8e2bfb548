package cz.galrania.aaa_auto.client;

import cz.galrania.aaa_auto.client.request.Request;

import java.util.ArrayList;

/**
 * Starts API calls and keeps them until the caller finishes or cancels them. Calls run one
 * after another, so their answers come in the order they were asked.
 */
public class RequestManager {

    private ArrayList<ApiCall> mCalls = new ArrayList<ApiCall>();

    public void executeRequest(Request request, OnApiCallListener listener) {
        ApiCall call = new ApiCall(request, listener);
        mCalls.add(call);
        call.execute();
    }

    public void finishRequest(ApiCall call) {
        mCalls.remove(call);
    }

    public void cancelAllRequests() {
        for (ApiCall call : mCalls) {
            call.cancel(true);
        }
        mCalls.clear();
    }

    /**
     * True while a call for this request class is started and not yet finished or cancelled.
     */
    public boolean hasRunningRequest(Class<? extends Request> requestClass) {
        for (ApiCall call : mCalls) {
            if (call.getRequest().getClass().equals(requestClass)) {
                return true;
            }
        }
        return false;
    }
}
