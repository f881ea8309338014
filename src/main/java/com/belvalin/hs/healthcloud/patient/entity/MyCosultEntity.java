/*
 * Holds a consultation list response in private fields reached through getters and setters: an int
 * code and a DataBean with a more flag, paging parameters and a list of ContentBean entries. Unset
 * fields keep Java defaults, so code reads 0, more reads false and the object fields read null
 * until they are set.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class MyCosultEntity {

    private DataBean data;
    private int code;

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * DataBean holds one page: the more flag, the flag and order strings in more_params, and the
     * content list, which stays null until setContent is called.
     */
    public static class DataBean {

        private boolean more;
        private MoreParamsBean more_params;
        private List<ContentBean> content;

        public void setMore(boolean more) {
            this.more = more;
        }

        public void setMore_params(MoreParamsBean more_params) {
            this.more_params = more_params;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        /**
         * Boolean getter named isMore, following the bean convention that pairs with setMore.
         */
        public boolean isMore() {
            return more;
        }

        public MoreParamsBean getMore_params() {
            return more_params;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * Both strings default to null until their setters run.
         */
        public static class MoreParamsBean {

            private String flag;
            private String order;

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public String getFlag() {
                return flag;
            }

            public String getOrder() {
                return order;
            }
        }

        /**
         * ContentBean stores contentCount as an int, unlike InquiryListData.InquiryInfo, which
         * keeps the same-named field as a String.
         */
        public static class ContentBean {

            private String content;
            private int contentCount;
            private String date;
            private String doctorName;
            private String id;

            public void setContent(String content) {
                this.content = content;
            }

            public void setContentCount(int contentCount) {
                this.contentCount = contentCount;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setDoctorName(String doctorName) {
                this.doctorName = doctorName;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getContent() {
                return content;
            }

            public int getContentCount() {
                return contentCount;
            }

            public String getDate() {
                return date;
            }

            public String getDoctorName() {
                return doctorName;
            }

            public String getId() {
                return id;
            }
        }
    }
}
