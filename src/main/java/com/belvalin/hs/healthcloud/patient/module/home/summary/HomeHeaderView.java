/*
 * Header parts the presenter drives: location label, unread marker, pull-to-refresh control and
 * two side advertisement image slots.
 */
package com.belvalin.hs.healthcloud.patient.module.home.summary;

import android.widget.ImageView;

import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;

public interface HomeHeaderView {
    void setLocation(String loc);

    void setUnreadVisible(boolean unreadVisible);

    PullToRefreshView getRefreshView();

    void finishRefresh();

    ImageView getFirstAdView();

    ImageView getSecondAdView();
}
