/*
 * Pairs a CircleItem with a joined flag, both supplied to the only constructor; receivers get the
 * same item object the sender passed in.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

import com.belvalin.hs.healthcloud.patient.entity.CircleItem;

/**
 * 我的圈子变化
 */
public class MyCircleChangeEvent {

    public MyCircleChangeEvent(boolean isJoined, CircleItem mCircleItem) {
        this.isJoined = isJoined;
        this.mCircleItem = mCircleItem;
    }

    public boolean isJoined;

    public CircleItem mCircleItem;
}
