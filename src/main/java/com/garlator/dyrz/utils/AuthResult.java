/*
 * Parses a semicolon-separated string of key={value} segments into resultStatus, result and memo.
 * It then splits result on '&' into key=value pairs to pick out alipay_open_id, auth_code and
 * result_code. All parsing happens in the constructor; the getters only return the stored fields.
 * Each field stays null when its key is absent or rawResult is empty. With isPurge set, every
 * extracted value loses one leading and one trailing double quote.
 */
package com.garlator.dyrz.utils;

import android.text.TextUtils;

public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;

    private String alipayOpenId;
    private String authCode;
    private String resultCode;

    public AuthResult(String rawResult, boolean isPurge) {

        if (!TextUtils.isEmpty(rawResult)) {
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                // resultStatus must be tested before result, because a segment starting with
                // resultStatus also starts with result. Example:
                // "resultStatus={x};result={auth_code=a&result_code=b}" gives resultStatus x,
                // result "auth_code=a&result_code=b", authCode a and resultCode b.
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = removeBrackets(getResultParam(resultParam, "resultStatus"), isPurge);
                } else if (resultParam.startsWith("result")) {
                    result = removeBrackets(getResultParam(resultParam, "result"), isPurge);
                } else if (resultParam.startsWith("memo")) {
                    memo = removeBrackets(getResultParam(resultParam, "memo"), isPurge);
                }
            }

            String[] resList = result != null ? result.split("&") : new String[0];
            for (String res : resList) {
                if (res.startsWith("alipay_open_id")) {
                    alipayOpenId = removeBrackets(getValue("alipay_open_id=", res), isPurge);
                } else if (res.startsWith("auth_code")) {
                    authCode = removeBrackets(getValue("auth_code=", res), isPurge);
                } else if (res.startsWith("result_code")) {
                    resultCode = removeBrackets(getValue("result_code=", res), isPurge);
                }
            }
        }
    }

    private String getResultParam(String content, String name) {
        String prefix = name + "={";
        int begin = content.indexOf(prefix);
        // The value runs from just after name={ to the last } in the segment, so braces nested
        // inside a value are kept. A value cannot contain ';', because the raw string is split on
        // it first.
        return content.substring(begin + prefix.length(), content.lastIndexOf("}"));
    }

    private String getValue(String prefix, String config) {
        // Drops the prefix including its '=', so "auth_code=a" becomes "a".
        return config.substring(prefix.length(), config.length());
    }

    private String removeBrackets(String config, boolean isPurge) {
        if (isPurge && !TextUtils.isEmpty(config)) {
            if (config.startsWith("\""))
                config = config.replaceFirst("\"", "");
            if (config.endsWith("\""))
                config = config.substring(0, config.length() - 1);
        }
        return config;
    }


    /**
     * 获取alipayOpenId
     *
     * @return
     */
    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    /**
     * 获取授权码 authCode
     *
     * @return
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * 获取memo
     *
     * @return
     */
    public String getMemo() {
        return memo;
    }

    /**
     * 获取结果
     *
     * @return
     */
    public String getResult() {
        return result;
    }

    /**
     * 获取 resultCode
     *
     * @return
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * 获取resultStatus
     *
     * @return
     */
    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result
                + "}";
    }
}
