/*
 * Carries whether an item can be favorited and is favorited, plus share data, and implements
 * Serializable.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.Share;

import java.io.Serializable;

public class WebViewResponse implements Serializable {


    /**
     * can_favorite : true
     * is_favorite : false
     */

    public boolean can_favorite;
    public boolean is_favorite;

    public Share share;

}
