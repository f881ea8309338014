// Stand-in for the Baidu Map search SDK (com.baidu.mapapi.search, not served by any registry): the base of search results.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error;
}
