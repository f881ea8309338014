package com.belvalin.hs.healthcloud.common.entity.event;

/**
 * Posted by HttpClient when the server says a token is required but none was sent. data is the
 * parsed payload of the response (a JSONObject holding the replacement user), or null.
 */
public class TokenEmptyEvent {

    public Object data;

    public TokenEmptyEvent(Object data) {
        this.data = data;
    }
}
