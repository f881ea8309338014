/*
 * Holds the string ids and parameter builders used by the statistics routers. PageIds names the
 * screens, and ButtonIds builds button ids by joining a prefix with a short code. ParamMaps turns
 * raw values into the key-value maps sent with each event. The fields are static and not final, so
 * their values are set at class initialization and can be reassigned by any code that can see
 * them.
 */
package com.belvalin.hs.healthcloud.patient.module.router;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.patient.api.AreaManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageRouter {

    /**
     * Public, unlike the other two holders, so code outside this package can read page ids, for
     * example to pass one to clickFh.
     */
    public static class PageIds {

        //home
        public static String homePage = "page_sy_jky";

        //appointment
        public static String appointmentPage = "page_yygh_yygh";
        public static String departmentListPage = "page_yygh_ksyslb";
        public static String doctorListPage = "page_yygh_yszy";
        public static String confirmPage = "page_yygh_yyqr";
        public static String bindPhonePopup = "popup_ghbdsj";
        public static String verifyPhonePopup = "popup_yzsjh";
        public static String hospitalDetailPage = "page_yygh_yyjg";
    }

    static class ParamMaps {
        /**
         * Returns an empty map when there is no home area or its area_id is empty, and otherwise a
         * single address entry; getHomeArea is called afresh at each step.
         */
        static Map<String, String> addressParams() {
            Map<String, String> params = new HashMap<>();
            if (AreaManager.getInstance().getHomeArea() != null) {
                if (!TextUtils.isEmpty(AreaManager.getInstance().getHomeArea().area_id))
                    params.put("address", String.valueOf(AreaManager.getInstance().getHomeArea().area_id));
            }

            return params;
        }

        /**
         * HashMap accepts null, so a null id is still stored under the key id.
         */
        static Map<String, String> idParams(String id) {
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            return params;
        }

        static Map<String, String> hospitalDepartmentParams(String department, String hospital) {
            Map<String, String> params = new HashMap<>();
            params.put("hospital", hospital);
            params.put("department", department);
            return params;
        }

        // 前三项依次为医生、科室、医院，第四项为状态
        static Map<String, String> doctorParams(String... ids) {
            // LinkedHashMap keeps insertion order. Example: ("d","k","h","1") gives doctor=d,
            // department=k, hospital=h, state=1. Two values or null give an empty map, and five or
            // more give only the first three with no state.
            Map<String, String> params = new LinkedHashMap<>();
            if (ids != null) {
                if (ids.length >= 3) {
                    params.put("doctor", ids[0]);
                    params.put("department", ids[1]);
                    params.put("hospital", ids[2]);
                }
                if (ids.length == 4) params.put("state", ids[3]);
            }
            return params;
        }

        /**
         * idParams, orderIdParams and recordIdParams all use the key id, so only the event they
         * are sent with tells them apart.
         */
        static Map<String, String> orderIdParams(String orderId) {
            Map<String, String> params = new HashMap<>();
            params.put("id", orderId);
            return params;
        }

        static Map<String, String> hospitalParams(String hospital) {
            Map<String, String> params = new HashMap<>();
            params.put("hospital", hospital);
            return params;
        }

        static Map<String, String> recordIdParams(String recordId) {
            Map<String, String> params = new HashMap<>();
            params.put("id", recordId);
            return params;
        }
    }

    static class ButtonIds {

        /**
         * Must stay declared above the fields built from it, because static initializers run in
         * textual order.
         */
        static String buttonPrefix = "button_";

        static String xzdqButton = buttonPrefix + "xzdq";
        static String xxButton = buttonPrefix + "xx";
        static String tqButton = buttonPrefix + "tq";
        static String zxzxButton = buttonPrefix + "zxzx";
        static String yyghButton = buttonPrefix + "yygh";
        static String jyjlButton = buttonPrefix + "jyjl";
        static String jbButton = buttonPrefix + "jb";
        static String gdfwButton = buttonPrefix + "gdfw";
        static String yytxButton = buttonPrefix + "yytx";

        static String annualExamButton = buttonPrefix + "tjndjksj";
        static String onlineCheckButton = buttonPrefix + "tjjrjksj";
        static String tnbButton = buttonPrefix + "tnb";
        static String mfclButton = buttonPrefix + "mfcl";
        static String ymjzButton = buttonPrefix + "ymjz";
        static String ccjlButton = buttonPrefix + "ccjl";
        static String tjbbButton = buttonPrefix + "tjbb";
        static String yzjlButton = buttonPrefix + "yzjl";

        /**
         * Plain prefixes without button_; banner is reused below to build ytBannerButton and
         * ggwButton.
         */
        static String banner = "banner";
        static String topic = "topic";
        static String article = "article";

        static String gdzxButton = buttonPrefix + "gdzx";
        /**
         * Example: banner + "_ytt" gives "banner_ytt".
         */
        static String ytBannerButton = banner + "_ytt";
        static String ggwButton = banner + "_ggw";

        static String fhButton = buttonPrefix + "fh";

        static String wdyyButton = buttonPrefix + "wdyy";
        static String xqyButton = buttonPrefix + "xqy";
        static String sskButton = buttonPrefix + "ssk";

        static String hospitalButton = buttonPrefix + "hospital";
        /**
         * Upper-case codes are kept as written, giving for example "button_AZJYY".
         */
        static String azjyyButton = buttonPrefix + "AZJYY";
        static String arqyyButton = buttonPrefix + "ARQYY";

        static String yyButton = buttonPrefix + "YY";
        static String jzrButton = buttonPrefix + "jzr";
        static String tjButton = buttonPrefix + "tj";

        static String qbdButton = buttonPrefix + "qbd";
        static String qxButton = buttonPrefix + "qx";
        static String cxhqButton = buttonPrefix + "cxhq";


    }
}
