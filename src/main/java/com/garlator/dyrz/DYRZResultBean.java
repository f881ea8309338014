package com.garlator.dyrz;

/**
 * Outcome of a DYRZ verification. code "0" is success and then token holds the access token;
 * "1" is cancelled by the user; 2000-2004 and 3001-3003 are SDK errors; any other code is the
 * server's error_code. authType: 0 multi-source, 1 mobile, 2 bank card, 3 face, 4 Alipay, 6 eID.
 */
public class DYRZResultBean {

    private String code;
    private String msg;
    private int authType;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
