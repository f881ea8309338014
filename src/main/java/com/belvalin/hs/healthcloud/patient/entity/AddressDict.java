/*
 * Holds a list of province, city and county entries plus a more flag. Each AddressInfo points to
 * the code of its parent area through areaUpperCode, which lets the entries form a hierarchy.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.db.annotation.Table;

import java.util.List;

/**
 * 省,市,县 字典
 *
 */
public class AddressDict {



    public List<AddressInfo> content;
    public boolean more;

    /**
     * 字典vo
     */
    @Table(name = "AddressInfo")
    public static class AddressInfo {
        /**
         * 省市县code
         */
        public String areaCode;
        /**
         * 省市县name
         */
        public String areaName;
        /**
         * 省市县 上一级 code
         */
        public String areaUpperCode;
        public int id;
    }
}
