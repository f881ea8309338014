/*
 * Models a consultation collection response: an integer code and a DataBean. DataBean holds a more
 * flag, a more_params object with a single flag string, and a content list of ContentBean entries.
 * Each ContentBean describes one question: asker name, age, gender, ask time, text, comment count
 * and id. Every field is private and exposed through a getter and setter whose names keep the
 * field's snake_case, for example getAsk_time for ask_time.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class ConsultCollectionEntity {

    /**
     * The response status code. It reads 0 when never set.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The paging wrapper. The boolean more is read through isMore rather than getMore.
     */
    public static class DataBean {

        private boolean more;
        private MoreParamsBean more_params;
        private List<ContentBean> content;

        public boolean isMore() {
            return more;
        }

        public void setMore(boolean more) {
            this.more = more;
        }

        public MoreParamsBean getMore_params() {
            return more_params;
        }

        public void setMore_params(MoreParamsBean more_params) {
            this.more_params = more_params;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        public static class MoreParamsBean {

            private String flag;

            public String getFlag() {
                return flag;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }
        }

        /**
         * One question in the collection. age and comment_count are ints that read 0 when unset;
         * the string fields read null.
         */
        public static class ContentBean {

            private int age;
            private String ask_time;
            private String asker_name;
            private int comment_count;
            private String content;
            private String gender;
            private String id;

            public int getAge() {
                return age;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public String getAsk_time() {
                return ask_time;
            }

            public void setAsk_time(String ask_time) {
                this.ask_time = ask_time;
            }

            public String getAsker_name() {
                return asker_name;
            }

            public void setAsker_name(String asker_name) {
                this.asker_name = asker_name;
            }

            public int getComment_count() {
                return comment_count;
            }

            public void setComment_count(int comment_count) {
                this.comment_count = comment_count;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
