/*
 * Describes an action request as an ACTION string plus a PARAM bundle of string fields. The known
 * action names are kept as static strings to compare against ACTION. isFirst is one static flag
 * shared by every instance and starts true.
 */
package com.belvalin.hs.healthcloud.patient.entity.event;

public class UrlEntity {


    public static boolean isFirst = true;

    public static String OPENURL = "OPENURL";
    //    关闭当前页面
    public static String CLOSEPAGE = "CLOSEPAGE";
    //    返回上一页面
    public static String BACKMODE = "BACKMODE";
    //    获取位置location
    public static String LOCATION = "LOCATION";
    //    打开其他应用
    public static String OPENAPP = "OPENAPP";
    //    健康建档
    public static String REGISTEBTN = "REGISTEBTN";
    //    分享功能
    public static String SHAREIT = "SHAREIT";
    //      拨打客服电话
    public static String DIAL = "DIAL";

    public String ACTION;
    public PARAM PARAM;

    public static class PARAM {
        public String URL;
        //        其他营用的URL
        public String APP;
        //0 是保留当前页，1是跳转
        public String MODE;
        //        分享图标索引
        public String INDEX;
        public String areaName;
        public String areaCode;
        /**
         * NUMBER, LONGITUDE and LATITUDE are strings, so coordinates need parsing before any
         * numeric use.
         */
        public String NUMBER;
        public String LONGITUDE;
        public String LATITUDE;
    }
}
