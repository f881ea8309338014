/*
 * Carries a medicare card string, set by the only constructor.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

/**
 * 就诊人详情，绑定医保卡成功事件
 */
public class FamilyInfoBindMediaCardEvent {
    public String medicareCard;

    public FamilyInfoBindMediaCardEvent(String medicareCard) {
        this.medicareCard = medicareCard;
    }
}
