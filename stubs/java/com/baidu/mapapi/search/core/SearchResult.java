package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu map SDK's SearchResult: how a search ended. */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
