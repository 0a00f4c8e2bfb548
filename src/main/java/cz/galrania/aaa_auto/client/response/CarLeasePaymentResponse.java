/*
 * Holds one CarLeasePayment for an API response as a Response subtype, and callers read it back
 * through the getter.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.CarLeasePayment;

/**
 * API's Leasing payment response.
 *
 */
public class CarLeasePaymentResponse extends Response {

    private CarLeasePayment mCarLeasePayment;

    /**
     * Returns {@link CarLeasePayment}
     * @return {@link CarLeasePayment}
     */
    public CarLeasePayment getCarLeasePayment() {
        return mCarLeasePayment;
    }

    /**
     * Stores the reference as given, null included, and until this is called the getter returns
     * null.
     */
    public void setCarLeasePayment(CarLeasePayment carLeasePayment) {
        this.mCarLeasePayment = carLeasePayment;
    }
}
