/*
 * Builds a CarLeasePaymentResponse from the body read as JSON CarLeasePayment. An empty body, or
 * an error status object that has no payment fields, comes back from ParserHelper as null.
 */
package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.CarLeasePaymentResponse;
import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.entity.CarLeasePayment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads {@link CarLeasePayment}; the response is an error when it is missing.
 */
public class CarLeasePaymentParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        CarLeasePaymentResponse response = new CarLeasePaymentResponse();
        CarLeasePayment payment = ParserHelper.read(is, CarLeasePayment.class);
        response.setCarLeasePayment(payment);
        // That null is stored as the payment and also raises the error flag; malformed JSON throws
        // instead of getting here.
        response.setError(payment == null);
        return response;
    }
}
