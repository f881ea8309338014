/*
 * Payload for the family home screen: members, each with a name, id, avatar and a list of
 * measurements, plus a list of pending invitations. getFlagArrow turns a measurement's flag string
 * into an arrow icon resource.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.patient.R;

import java.util.List;

public class FamilyHomeBean {
    public List<MemberInfosBean> memberInfos;

    public List<InvitsationsBean> invitsations;

    public static class MemberInfosBean {
        public String name;
        public String id;
        public String avatar;
        public List<MeasuresBean> measures;

        public static class MeasuresBean {
            public String flag;
            public Object source;
            public String testTime;
            public String name;
            public String value;

            /**
             * A flag of 1 or 3 gives the high arrow and 2 or 4 gives the low arrow; null or any
             * other value returns 0, which is not a valid resource id. For example, flag "4"
             * yields icon_value_low.
             */
            public int getFlagArrow() {
                if("1".equals(flag) || "3".equals(flag)){   //高于正常、危险值
                    return R.mipmap.icon_value_high;
                }
                if("2".equals(flag) || "4".equals(flag)){   //低于正常、危险值
                    return R.mipmap.icon_value_low;
                }
                return 0;
            }
        }
    }

    public static class InvitsationsBean {
        public String memo;
        public String nickname;
        public boolean todo;
        public String status;
        public String relation_name;
        public String id;
        public String relation;
    }
}
