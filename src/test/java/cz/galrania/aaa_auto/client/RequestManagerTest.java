/*
 * Checks RequestManager's record of running calls, kept per request class, with ApiCalls as the
 * listener. A call counts as running from executeRequest until its callback finishes it.
 * cancelAllRequests clears that record and keeps any callback from running.
 */
package cz.galrania.aaa_auto.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.galrania.aaa_auto.client.request.LangRequest;
import cz.galrania.aaa_auto.client.request.StocksRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RequestManager's bookkeeping of running calls.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void aCallRunsUntilFinished() {
        ApiCalls calls = new ApiCalls();
        calls.mManager.executeRequest(new StocksRequest(), calls);
        assertTrue(calls.mManager.hasRunningRequest(StocksRequest.class));
        // Running state is tracked by request class, so a class that was never sent reports false.
        assertFalse(calls.mManager.hasRunningRequest(LangRequest.class));

        calls.await(20000);
        assertTrue(calls.mDone);
        assertFalse(calls.mManager.hasRunningRequest(StocksRequest.class));
    }

    @Test
    public void cancelAllStopsEveryCallAndItsAnswer() throws Exception {
        ApiCalls calls = new ApiCalls();
        calls.mManager.executeRequest(new StocksRequest(), calls);
        calls.mManager.executeRequest(new LangRequest(), calls);
        calls.mManager.cancelAllRequests();
        assertFalse(calls.mManager.hasRunningRequest(StocksRequest.class));
        assertFalse(calls.mManager.hasRunningRequest(LangRequest.class));

        // One second of looper polling gives any canceled answer time to arrive; mDone staying
        // false shows that neither callback ran.
        calls.await(1000);
        assertFalse(calls.mDone);
    }
}
