/*
 * Collects the one answer to a request sent through RequestManager. The object is its own
 * listener: it records the response or the failure and marks itself done. send makes one collector
 * per request, starts the request, then polls the main looper until a callback has run or 20
 * seconds pass. After that it asserts that an answer came and that the call did not fail.
 */
package cz.galrania.aaa_auto.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.response.Response;

/**
 * Test helper: sends a request through RequestManager and ApiCall as the screens do, and waits on
 * the main looper for the answer of the replacement server.
 */
public class ApiCalls implements OnApiCallListener {

    /**
     * These fields are package-visible so RequestManagerTest can inspect the manager and the
     * outcome directly.
     */
    final RequestManager mManager = new RequestManager();
    Response mResponse;
    boolean mFailed;
    boolean mDone;

    public static <T extends Response> T send(Request request) {
        ApiCalls calls = new ApiCalls();
        calls.mManager.executeRequest(request, calls);
        calls.await(20000);
        assertTrue("no answer to " + request.getClass().getSimpleName(), calls.mDone);
        assertFalse("call failed: " + request.getClass().getSimpleName(), calls.mFailed);
        @SuppressWarnings("unchecked")
        T response = (T) calls.mResponse;
        return response;
    }

    void await(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!mDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onApiCallRespond(ApiCall apiCall, ResponseStatus status, Response response) {
        // Each callback finishes the call in the manager before setting mDone, so
        // hasRunningRequest is already false when the wait ends.
        mManager.finishRequest(apiCall);
        mResponse = response;
        mDone = true;
    }

    @Override
    public void onApiCallFail(ApiCall apiCall, ResponseStatus status, boolean parseFail) {
        mManager.finishRequest(apiCall);
        mFailed = true;
        mDone = true;
    }
}
