/*
 * Holds the measurement home screen: a more flag, the list of measurement types and recent history
 * entries. TypesEntity declares its icon and audit fields as Object, so their runtime type depends
 * on whatever fills them.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class MeasureHome {

    public boolean more;
    public List<TypesEntity> types;
    public List<HistoriesEntity> histories;

    public static class TypesEntity {

        public boolean display;
        public int id;
        public String type;
        public String title;
        public String desc;
        public Object iconUrl;
        public Object createdDate;
        public Object createdBy;
        public Object lastModifiedDate;
        public Object lastModifiedBy;
        public int priorities;//排序

    }

    public static class HistoriesEntity {

        public String period;
        public String item;
        public String time;
        public String source;
        public String result;
        public String flag;
        /**
         * extras has the same type as its holder, so one entry can nest another.
         */
        public HistoriesEntity extras;
        public String reference;
    }
}
