/*
 * Pairs a result count with its string results; the count is stored independently of the array
 * length.
 */
package com.elvavia.android2.UI.Utils;

public class SearchResult {

    public int resultCount = 0;
    public String[] results;

    public SearchResult(int resultCount, String[] results) {
        this.resultCount = resultCount;
        this.results = results;
    }
}
