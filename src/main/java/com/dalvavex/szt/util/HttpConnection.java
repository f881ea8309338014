package com.dalvavex.szt.util;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Form parameters of a photo upload, encoded as a UTF-8 url-encoded request body.
 */
public class HttpConnection {

    private List<NameValuePair> mNameValuePairs;
    private HttpEntity mHttpEntity;

    public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
        mNameValuePairs = nameValuePairs;
    }

    /** Builds the request body from the parameters; false when they cannot be encoded. */
    public boolean setHttpEntity() {
        try {
            mHttpEntity = new UrlEncodedFormEntity(mNameValuePairs, "UTF-8");
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }
}
