/*
 * Orders BannerLocation entries by ascending priority; boxing lhs and calling compareTo gives the
 * same order as Integer.compare.
 */
package cz.galrania.aaa_auto.utility;

import cz.galrania.aaa_auto.entity.BannerLocation;

import java.util.Comparator;

public class PriorityComparator implements Comparator<BannerLocation> {

    @Override
    public int compare(BannerLocation lhs, BannerLocation rhs) {

        return Integer.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
    }
}
