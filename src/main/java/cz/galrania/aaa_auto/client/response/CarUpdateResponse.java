/*
 * Carries the CarIds of a car update call as a Response subtype, and it is null until setCarIds
 * runs.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.CarIds;

/**
 * API's update car info response.
 *
 */
public class CarUpdateResponse extends Response {

    private CarIds mCarIds;

    public CarIds getCarIds() {
        return mCarIds;
    }

    public void setCarIds(CarIds carIds) {
        mCarIds = carIds;
    }
}
