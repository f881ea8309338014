/*
 * Describes one image by address, thumbnail, size and position; ratio is a stored field, not
 * computed from width and height.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class ImageInfo {
    public String url;     // 图片网络地址
    public String thumb;    // 缩略图
    public int width;
    public int height;
    public int x;
    public int y;
    public float ratio;     // 长宽比
}
