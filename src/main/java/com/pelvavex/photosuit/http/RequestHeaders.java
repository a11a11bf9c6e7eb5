/*
 * Holds the header names and values that ApiRequest.send copies onto the connection.
 */
package com.pelvavex.photosuit.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers an ApiRequest sends.
 */
public class RequestHeaders {

    /**
     * LinkedHashMap keeps the order headers were added. Adding the same name again replaces the
     * value but keeps the first position.
     */
    final Map<String, String> values = new LinkedHashMap<String, String>();

    public void add(String name, String value) {
        values.put(name, value);
    }
}
