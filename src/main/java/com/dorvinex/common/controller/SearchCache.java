package com.dorvinex.common.controller;

import java.io.Serializable;
import java.util.List;

/**
 * The game numbers that matched one position search, kept in memory and in the search cache
 * folder. timestamp tells which of the cached searches is the oldest.
 */
public class SearchCache implements Serializable {
    private static final long serialVersionUID = 1L;

    public long searchKey;
    public List<Integer> games;
    public long timestamp;

    public SearchCache(long searchKey, List<Integer> games, long timestamp) {
        this.searchKey = searchKey;
        this.games = games;
        this.timestamp = timestamp;
    }
}
