/*
 * Home data for the coin feature: access and activity flags, several page links and two coin
 * counts as ints.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 获取领金币首页信息
 */

public class StepInfo {
    public boolean access;
    public String logoUrl;
    public String inviteUrl;
    public String helpUrl;
    public boolean activityTime;
    public String ruleUrl;
    public String mallUrl;
    public int awardGold;//每天步数达标奖励
    public int restGold;//剩余金币数量
}
