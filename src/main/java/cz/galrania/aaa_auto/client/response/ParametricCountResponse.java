/*
 * Holds the CarCount of a parametric query as a Response subtype, and it is null until setCarCount
 * stores it.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.CarCount;

public class ParametricCountResponse extends Response {

    private CarCount mCarCount;

    public CarCount getCarCount() {
        return mCarCount;
    }

    public void setCarCount(CarCount carCount) {
        mCarCount = carCount;
    }
}
