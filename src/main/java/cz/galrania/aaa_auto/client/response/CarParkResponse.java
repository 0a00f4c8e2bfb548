/*
 * Wraps a CarIds value in a Response subtype, and it stays null until setCarIds stores one.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.CarIds;

public class CarParkResponse extends Response {

    private CarIds mCarIds;

    public CarIds getCarIds() {
        return mCarIds;
    }

    public void setCarIds(CarIds carIds) {
        mCarIds = carIds;
    }
}
