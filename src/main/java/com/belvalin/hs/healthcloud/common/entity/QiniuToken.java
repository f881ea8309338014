package com.belvalin.hs.healthcloud.common.entity;

/**
 * Upload token for Qiniu storage and the domain that serves the uploaded files.
 */
public class QiniuToken {
    public String token;
    public String domain;
    public String expires;
}
