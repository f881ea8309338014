package com.belvalin.hs.healthcloud.common.entity;

import java.io.Serializable;

/**
 * Content of a share: title, summary, link and image (a url, or a local file for a screenshot).
 */
public class Share implements Serializable {
    public String title;
    public String brief;
    public String shareUrl;
    public String thumb;
    public String thumb_local_path;
    /** 6 = pedometer share. */
    public int shareType;
    public boolean hideWeiboImg;
}
