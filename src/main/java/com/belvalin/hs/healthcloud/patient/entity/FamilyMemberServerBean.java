/*
 * Response returned for a selected family member: a list of info templates (cards) and the
 * member's basic info. Each template's type is one of the TYPE_ constants, which getImageResource
 * maps to a card icon, and its values hold the readings shown on that card. getFlag turns each
 * reading's flag into a high or low arrow icon. Entries built with isdivider set act as divider
 * rows, and getIntent always targets AuthChooseActivity whatever the type.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import android.content.Context;
import android.content.Intent;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;

import java.util.List;

/**
 * 家庭成员选中成员后接口返回的bean
 */

public class FamilyMemberServerBean {
    /**
     * Codes 1 through 10 are matched against InfoTempletsBean.type; any other value falls through
     * to the default icon.
     */
    public static final int TYPE_REALNAME = 1;//实名
    public static final int TYPE_RECORD = 2;//病历
    public static final int TYPE_FAMILY_DOCTOR = 3;//家庭医生
    public static final int TYPE_SETP_COUNT = 4;//计步
    public static final int TYPE_BMI = 5;//BMI
    public static final int TYPE_B_SUGER = 6;//血糖
    public static final int TYPE_B_PRESSURE = 7;//血压
    public static final int TYPE_RISK = 8;//风险
    public static final int TYPE_ZYTZSB = 9;//中医体质
    public static final int TYPE_CHILD = 10;//儿童(风险信息)

    public List<InfoTempletsBean> infoTemplets;
    public InfoBean info;

    public static class InfoTempletsBean {

        public InfoTempletsBean() {
        }

        /**
         * Builds a divider entry whose type stays 0, which matches no constant.
         */
        public InfoTempletsBean(boolean isdivider) {
            this.isdivider = isdivider;
        }

        /**
         * Maps type to a mipmap id. For example, type 7 gives ic_family_bp, while 0 or 11 give
         * ic_family_all.
         */
        public int getImageResource() {
            int id;
            switch (type) {
                case TYPE_REALNAME:
                    id = R.mipmap.ic_family_realname;
                    break;
                case TYPE_RECORD:
                    id = R.mipmap.ic_family_healthrecord;
                    break;
                case TYPE_FAMILY_DOCTOR:
                    id = R.mipmap.ic_family_doctor;
                    break;
                case TYPE_SETP_COUNT:
                    id = R.mipmap.ic_family_step;
                    break;
                case TYPE_BMI:
                    id = R.mipmap.ic_family_bmi;
                    break;
                case TYPE_B_SUGER:
                    id = R.mipmap.ic_family_sugar;
                    break;
                case TYPE_B_PRESSURE:
                    id = R.mipmap.ic_family_bp;
                    break;
                case TYPE_RISK:
                    id = R.mipmap.ic_family_risk;
                    break;
                case TYPE_ZYTZSB:
                    id = R.mipmap.ic_family_zytzbs;
                    break;
                case TYPE_CHILD:
                    id = R.mipmap.ic_family_child;
                    break;
                default:
                    id = R.mipmap.ic_family_all;
            }
            return id;
        }

        /**
         * Ignores type and url and always opens AuthChooseActivity with no extras.
         */
        public Intent getIntent(Context context) {
            return new Intent(context, AuthChooseActivity.class);
        }

        public String title;
        public String desc;
        public String url;
        public boolean isdivider;
        public int type;
        /**
         * Readings listed on this card, each with its own flag.
         */
        public List<InfoHealthDescValue> values;
    }

    public static class InfoHealthDescValue {
        public String name;
        public String date;
        public String value;
        public String flag;
        public String desc;
        public String title;


        /**
         * Returns icon_value_high for flag 1 or 3, icon_value_low for 2 or 4, and 0 otherwise, the
         * same rule as FamilyHomeBean's getFlagArrow.
         */
        public int getFlag() {
            int id = 0;
            if ("1".equals(flag) || "3".equals(flag)) {
                id = R.mipmap.icon_value_high;
            } else if ("2".equals(flag) || "4".equals(flag)) {
                id = R.mipmap.icon_value_low;
            }
            return id;
        }
    }

    public static class InfoBean {
        /**
         * Boxed Integer, so age can be null when absent, and unboxing it to an int would then
         * throw.
         */
        public Integer age;
        public String nikcName;
        public String id;
        public boolean isVerification;
        public boolean isStandalone;
        public boolean access;
        public String mobile;
        public String relation;
        public String relation_name;
    }


}
