package com.belvalin.hs.healthcloud.common.entity;

/**
 * The server's envelope {code, msg, data}. data keeps the raw JSON text of the payload (a plain
 * string payload is kept without quotes, e.g. "true").
 */
public class BaseResponse {

    public static final int CODE_SUCCESS = 0;

    public int code;
    public String msg;
    public String data;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
