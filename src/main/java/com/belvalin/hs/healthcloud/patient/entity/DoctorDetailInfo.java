/*
 * Plain holder for one doctor's profile as public mutable fields with no logic, plus session
 * credentials (talkid, talkgroupid, talkpwd), an activation code, and flags for whether the doctor
 * is followed and has Q&A.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class DoctorDetailInfo {
    public String uid;             // 用户id
    public String login_name;
    public String name;   // 姓名
    public String nickname;
    public String gender;          // 性别 1 男性 ； 2 女性； 0 未知
    public String mobile;       // 手机号码
    public String avatar;          // 头像
    public String introduction;
    public String expertin;
    public String hospital_id;
    public String hospital_name;
    public String depart_name;
    public String idcard;
    public String no;
    public String duty_name;

    public String talkid;        // 临时会话id
    public String talkgroupid;        // 会话组id
    public String talkpwd;        // 会话密码
    public String actcode;        // 激活码
    public boolean isAttention;//是否已关注
    public boolean hasQA;//是否有问答
}
