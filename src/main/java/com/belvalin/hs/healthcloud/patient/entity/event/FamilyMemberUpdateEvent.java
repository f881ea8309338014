/*
 * Carries one member id, supplied through the only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 家人管理页面更新事件
 */
public class FamilyMemberUpdateEvent {

    public String memberId;

    public FamilyMemberUpdateEvent(String memberId) {
        this.memberId = memberId;
    }
}
