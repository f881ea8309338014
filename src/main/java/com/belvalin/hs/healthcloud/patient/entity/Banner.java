/*
 * One carousel banner with image, jump address, display order and linked topic id.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * description (轮播图)
 */
public class Banner {


     /**
     * banner的id
     */
    public String id;
     /**
     * 跳转页面地址
     */
    public String jumpUrl;
     /**
     * 图片地址
     */
    public String pic;
     /**
     * banner的顺序
     */
    public int picOrder;

    public String topicId;
}
