package com.belvalin.hs.healthcloud.patient.entity;

public class FamilyMemberInfo {
    public String memberId;//家庭成员id
    public String relation;//如果是 0 本人
    public String relation_name;
    public String name;//姓名
    public String nickname;
    public String sex;//性别 1 男性， 则是 2 女性
    public String mobile;//成员手机号
    public String height;      //用户身高  cm
    public String birthDate;        //出生年月日
    public String idcard;
    public String medicarecard;
    public String avatar;
    public String uid;

    public boolean isVerification;
    public String age;
    public boolean isChild;
    public boolean isStandalone;//是否逻辑性分离  true 是 false 否
    public boolean isAccess;//是否有就诊权 true 有 false没有

    public String weight;
    /**
     * Copies only memberId; every other field stays null or false. info must not be null.
     */
    public FamilyMemberInfo(FamilyMemberInfo info){
        this.memberId = info.memberId;
    }
    public FamilyMemberInfo(){

    }
}
