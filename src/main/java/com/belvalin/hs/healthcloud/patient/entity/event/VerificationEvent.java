/*
 * Carries a single verification result flag, supplied to the only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 身份验证认证结果
 */
public class VerificationEvent {

    public boolean isVerification;


    public VerificationEvent(boolean isVerification) {
        this.isVerification = isVerification;
    }
}
