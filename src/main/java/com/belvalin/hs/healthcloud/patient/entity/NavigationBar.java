/*
 * Holds three image lists for a navigation bar: background, normal and highlighted.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.List;

public class NavigationBar implements Serializable{

    public List<ImgUrl> backGround;

    public List<ImgUrl> noHighlight;

    public List<ImgUrl> highlight;

    public static class ImgUrl{
        public String imgUrl;
    }

    /**
     * True when any of the three lists is null or empty; the null checks run first, so isEmpty is
     * never called on null.
     */
    public boolean hasNoImage() {
        return backGround == null || noHighlight == null || highlight == null ||
                backGround.isEmpty() || noHighlight.isEmpty() || highlight.isEmpty();
    }
}
