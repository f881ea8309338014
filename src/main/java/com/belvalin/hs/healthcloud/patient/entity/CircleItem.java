/*
 * Common circle fields: id, icon, name, rank, mute flag, follow flag and description. Equality and
 * hashing rest on id alone. Because equals tests instanceof, a subclass instance can equal a plain
 * CircleItem.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 圈子公共实体信息
 * 
 */
public class CircleItem implements Serializable {

    /**
     * 话题分类id
     */
    public String id;
    /**
     * 图标
     */
    public String icon;
    /**
     * 分类名
     */
    public String name;
    /**
     * 排行
     */
    public int rank;
    /**
     * 是否禁言
     */
    public boolean forbidden;

    /**
     * 是否关注，服务器端返回的1、0
     */
    public int ifAttent;
    public String description;

    @Override
    public int hashCode() {
        // Null and empty ids both hash to 0, consistent with equals treating them as equal.
        return TextUtils.isEmpty(id) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two ids that are each null or empty count as equal. Otherwise the ids must match
        // exactly, so an empty id never equals a non-empty one.
        if (o instanceof CircleItem) {
            String id = ((CircleItem) o).id;
            if(TextUtils.isEmpty(id)&&TextUtils.isEmpty(this.id))
                return true;
            return id!=null&&id.equals(this.id);
        }
        return false;
    }
}
