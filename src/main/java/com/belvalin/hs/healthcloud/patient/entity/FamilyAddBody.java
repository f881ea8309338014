package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 新增家庭成员
 */
public class FamilyAddBody implements Serializable {
    public String uid;//家庭成员关注人账号
    public String member_id;//家庭成员用户id
    public String headphoto;//成员头像
    public String mobile;//成员手机号
    public String relation_name;//成员与人关系名称
    public String relation;//成员与关注人关系
    public String birthDate;//成员生日
    public String memo;//成员描述
    /**
     * Defaults to true, so the member's record is readable unless this is set to false.
     */
    public boolean record_readable = true;
}
