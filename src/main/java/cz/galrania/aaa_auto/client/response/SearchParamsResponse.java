/*
 * Holds one SearchParams as a Response subtype, and getSearchParams returns the last value given
 * to setSearchParams, or null.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.SearchParams;

public class SearchParamsResponse extends Response {

    private SearchParams mSearchParams;

    public SearchParams getSearchParams() {
        return mSearchParams;
    }

    public void setSearchParams(SearchParams searchParams) {
        mSearchParams = searchParams;
    }
}
