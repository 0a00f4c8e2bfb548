/*
 * Orders ShopDb entries by ascending distance; Float.compare places NaN after every other value
 * and -0.0 before 0.0.
 */
package cz.galrania.aaa_auto.utility;

import cz.galrania.aaa_auto.entity.ShopDb;

import java.util.Comparator;

public class DistanceComparator implements Comparator<ShopDb> {

    @Override
    public int compare(ShopDb lhs, ShopDb rhs) {
        return Float.compare(lhs.getDistance(), rhs.getDistance());
    }
}
