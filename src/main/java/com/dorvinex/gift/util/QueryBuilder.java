package com.dorvinex.gift.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryBuilder {
    private String query;

    public QueryBuilder() {
        query = "?";
    }

    public QueryBuilder(String key, String value) {
        try {
            query = URLEncoder.encode(key, "UTF-8");
            query += "=";
            query += URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void appendParam(String key, String value) {
        try {
            query += URLEncoder.encode(key, "UTF-8");
            query += "=";
            query += URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Broken VM does not support UTF-8");
        }
    }

    public String getQuery() {
        return query;
    }

    public void addParam(String key, String value) {
        if (value == null) {
            return;
        }
        if (!query.equals("?")) {
            query += "&";
        }
        appendParam(key, value);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
