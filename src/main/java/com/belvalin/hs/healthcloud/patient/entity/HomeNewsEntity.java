/*
 * Holds a home feed with two independent lists, news articles and Question entries; Question keeps
 * snake_case field names and stores gender as an int.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class HomeNewsEntity {

    public List<ArticleItem> news;
    public List<Question> questions;

    public static class Question {

        public String age;
        public String ask_content;
        public String asker_name;
        public String asker_time;
        public String comment_count;
        public int gender;
        public String id;
    }
}
