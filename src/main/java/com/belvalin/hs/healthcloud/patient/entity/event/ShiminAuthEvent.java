/*
 * Carries an auth info object and an optional status string; the one-argument constructor leaves
 * mStatus null, so receivers must handle a missing status.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

import com.belvalin.hs.healthcloud.patient.entity.ShiminAuthInfo;

public class ShiminAuthEvent {

    public ShiminAuthEvent(ShiminAuthInfo mAuthInfo) {
        this.mAuthInfo = mAuthInfo;
    }

    public ShiminAuthEvent(ShiminAuthInfo mAuthInfo, String mStatus) {
        this.mAuthInfo = mAuthInfo;
        this.mStatus = mStatus;
    }

    public ShiminAuthInfo mAuthInfo;
    //认证状态
    public String mStatus;
}
