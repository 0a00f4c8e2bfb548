package cz.galrania.aaa_auto.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Direction information made of routes, legs and distances
 */
public class Direction {

    /**
     * Gson fills this from the "routes" key. The empty list is only the starting value and is
     * replaced by the parsed list when the key is present.
     */
    @SerializedName("routes")
    private ArrayList<Route> mRoutes = new ArrayList<>();

    /**
     * @return The routes
     */
    public ArrayList<Route> getRoutes() {
        return mRoutes;
    }

    /**
     * @param routes The routes
     */
    public void setRoutes(ArrayList<Route> routes) {
        // Stores the caller's list as given. Passing null makes getRoutes return null.
        this.mRoutes = routes;
    }

    /**
     * A non-static inner class, so each Route holds a reference to an enclosing Direction.
     */
    public class Route {
        @SerializedName("legs")
        private ArrayList<Legs> mLegs = new ArrayList<>();


        /**
         * @return The legs
         */
        public ArrayList<Legs> getLegs() {
            return mLegs;
        }

        /**
         * @param legs The legs
         */
        public void setLegs(ArrayList<Legs> legs) {
            this.mLegs = legs;
        }
    }

    public class Legs {
        @SerializedName("distance")
        private Distance mDistance;

        /**
         * @return The distance
         */
        public Distance getDistance() {
            return mDistance;
        }

        /**
         * @param distance The distance
         */
        public void setDistance(Distance distance) {
            this.mDistance = distance;
        }


    }

    /**
     * Holds the "text" and "value" keys. mValue is an int, so it reads 0 when the key is missing.
     */
    public class Distance {
        @SerializedName("text")
        private String mText;
        @SerializedName("value")
        private int mValue;

        /**
         * @return The text
         */
        public String getText() {
            return mText;
        }

        /**
         * @param text The text
         */
        public void setText(String text) {
            this.mText = text;
        }

        /**
         * @return The value
         */
        public int getValue() {
            return mValue;
        }

        /**
         * @param value The value
         */
        public void setValue(int value) {
            this.mValue = value;
        }


    }
}
