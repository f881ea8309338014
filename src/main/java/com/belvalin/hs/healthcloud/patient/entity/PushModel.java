/*
 * Data for a push pop-up: title, content, link, a comma-separated parameter string and a type tag.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 推送弹窗数据模型
 */

public class PushModel {
    public final static String TYPE_SIGN_UP = "TYPE_SIGN_UP";//报名

    public String id;
    public String title;
    public String content;
    public String url;
    public String params;   //参数，,分割
    public String forType;
}
