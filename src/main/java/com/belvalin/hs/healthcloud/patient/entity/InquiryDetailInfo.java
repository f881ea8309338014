/*
 * Holds one consultation question with its metadata, its images and the doctors' answers. Each
 * AnswerInfo carries two lists of SingleDialogInfo entries, one for follow-up exchanges and one
 * for the latest message. Counts, status, age and sex are kept as Strings, so callers compare or
 * parse them as text.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.List;

public class InquiryDetailInfo {

    public String questionid;       // 咨询id
    public String date;
    public String createDate;
    public String answerCount;      // 回答数量
    public String age;
    public String sex;
    public String contentImgs;      // 图片id
    public String content;          // 提问内容
    public String status;           // 问题状态： 1、已回复； 2、待回复
    public List<AnswerInfo> group;
    public List<Image> imageList;

    /**
     * Each Image pairs a small and a large version of the same picture.
     */
    public static class Image {
        public String smallImage;
        public String largeImage;
    }
    /**
     * AnswerInfo and SingleDialogInfo are Serializable, while the outer class and Image are not.
     */
    public static class AnswerInfo implements Serializable {
        public String doctorName;
        public String doctorId;
        public String avatar;
        public String title;
        public String content;
        public String ago;
        public String id;
        // 追问
        public List<SingleDialogInfo> questionComment;
        // 最后一条
        public List<SingleDialogInfo> info;
        public boolean isReply;  //是否回复过
        public boolean isLast;
        public String iaAdopt;  //是否被采纳 是  不是
    }

    public static class SingleDialogInfo implements Serializable {
        public String doctorName;
        public String doctorid;
        public String gender;
        public String age;
        public String job;

        public String content;
        public String userReply; // 追问信息
        public String speechId;
        public String contentImgs;
        public String date;

    }
}
