/*
 * Feeds hand-written JSON to each request's parseResponse, the same entry point the network call
 * uses, and checks the typed response it builds. The first test shows payloads filled both from a
 * named key in an object and from a bare top-level array. The second shows that a body carrying
 * only an error status, or an empty body, yields a response marked as an error instead of an
 * exception.
 */
package cz.galrania.aaa_auto.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.galrania.aaa_auto.client.request.CarLeasePaymentRequest;
import cz.galrania.aaa_auto.client.request.Request;
import cz.galrania.aaa_auto.client.request.SegmentsRequest;
import cz.galrania.aaa_auto.client.request.ShopsRequest;
import cz.galrania.aaa_auto.client.request.StocksRequest;
import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.SegmentsResponse;
import cz.galrania.aaa_auto.client.response.StocksResponse;
import cz.galrania.aaa_auto.entity.CarLeaseParams;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsers, reached through each Request's parseResponse as ApiCall does.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static Response parse(Request request, String json) throws Exception {
        // The JSON is encoded as UTF-8, so non-ASCII names such as Česko reach the parser intact.
        return request.parseResponse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void payloadsAreFilledFromTheirKeys() throws Exception {
        StocksResponse stocks = (StocksResponse) parse(new StocksRequest(), "{\"stocks\":["
                + "{\"countryID\":\"CZ\",\"countryName\":\"Česko\",\"currencyName\":\"Kč\",\"phone\":\"800 100\"},"
                + "{\"countryID\":\"SK\",\"countryName\":\"Slovensko\"}]}");
        assertFalse(stocks.isError());
        assertEquals(2, stocks.getStocks().getStocks().size());
        assertEquals("CZ", stocks.getStocks().getStocks().get(0).getCountryId());
        assertEquals("Česko", stocks.getStocks().getStocks().get(0).getCountryName());

        SegmentsResponse segments = (SegmentsResponse) parse(new SegmentsRequest(),
                "[{\"id\":\"1\",\"title\":\"SUV\",\"count\":\"4\",\"params\":{\"brand\":2,\"coachwork\":\"suv\"}}]");
        assertFalse(segments.isError());
        assertEquals("SUV", segments.getSegments().get(0).getTitle());
        assertEquals(2, segments.getSegments().get(0).getParams().getBrand());
    }

    @Test
    public void aBodyWithoutUsablePayloadIsAnError() throws Exception {
        String errorBody = "{\"success\":0,\"error\":{\"code\":2,\"message\":\"unknown car\"}}";
        CarLeasePaymentResponse payment = (CarLeasePaymentResponse)
                parse(new CarLeasePaymentRequest(new CarLeaseParams()), errorBody);
        assertTrue(payment.isError());
        // The same error body, and an empty string, must both be reported through isError rather
        // than thrown.
        assertTrue(parse(new ShopsRequest(), errorBody).isError());
        assertTrue(parse(new ShopsRequest(), "").isError());
    }
}
