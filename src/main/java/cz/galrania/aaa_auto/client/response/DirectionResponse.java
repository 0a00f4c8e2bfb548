/*
 * Holds one Direction as a Response subtype, and getDirection returns whatever setDirection last
 * stored, or null before any call.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Direction;

public class DirectionResponse extends Response {

    private Direction mDirection;

    public Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Direction direction) {
        this.mDirection = direction;
    }
}
