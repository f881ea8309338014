/*
 * Key/value pair whose two fields are set only in the constructor and afterwards only read through
 * the getters.
 */
package com.belvalin.hs.healthcloud.common.error;

/**
 * One HTTP header, as produced by SignedWeatherRequest.getHeaders().
 */
public class HeaderItem {

    private String key;
    private String value;

    public HeaderItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
