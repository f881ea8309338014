package com.belvalin.passport.sdk.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON parsing for server replies.
 */
public final class JsonUtils {

    /** The reply as a JSON object, or null when it is not a JSON object. */
    public static JSONObject parseJson(String json) {
        try {
            return JSONObject.parseObject(json);
        } catch (Exception e) {
            Logger.logError("parseJson failed: " + e.getMessage());
            return null;
        }
    }
}
