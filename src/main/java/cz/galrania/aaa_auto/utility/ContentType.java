/*
 * Enumerates three kinds of content: search result, car park and shops.
 */
package cz.galrania.aaa_auto.utility;

public enum ContentType {
    SEARCH_RESULT, CAR_PARK, SHOPS
}
