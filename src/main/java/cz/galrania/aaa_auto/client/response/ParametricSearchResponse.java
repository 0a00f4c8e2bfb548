/*
 * Holds one SearchResult reference as a Response subtype, not a list, though the accessor names
 * are plural; it is null until set.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.SearchResult;

public class ParametricSearchResponse extends Response {

    private SearchResult mSearchResults;

    public SearchResult getSearchResults() {
        return mSearchResults;
    }

    public void setSearchResults(SearchResult searchResults) {
        mSearchResults = searchResults;
    }
}
