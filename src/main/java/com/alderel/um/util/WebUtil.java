package com.alderel.um.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Request-parameter parsing.
 */
public class WebUtil {

    /**
     * The parameters of "k1=v1&k2=v2", or of the part after "?" of a url, as a map. A parameter
     * without "=" maps to "".
     */
    public static Map<String, String> getURLRequest(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        String query = url.indexOf('?') >= 0 ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
