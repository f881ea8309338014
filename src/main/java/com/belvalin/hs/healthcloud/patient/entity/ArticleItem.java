/*
 * One article entry with thumbnail, title, link, date and view count. The two constants give the
 * values for img_type: 1 for small image, 2 for large.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class ArticleItem {
    public static final int TYPE_SMALL_IMG = 1;
    public static final int TYPE_LARGE_IMG =2;
    public String id;
    public String thumb;
    public String title;
    public String desc;
    public String url;
    public String article_id;
    public String date;
    public String pv;
    public int img_type;
}
