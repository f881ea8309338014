/*
 * Detail of one question: the asker's fields, a reply count kept as a string, and a list of doctor
 * answers. Each answer holds the doctor, the answer text and time, an isLast flag, and two lists
 * of SingleDialogInfo exchanges, question_closely and info.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.List;

public class FaqDetailInfo {
    public String id;       // 记录号
    public String age;      // 年龄
    public String gender;   // 性别 1 男性 2 女性
    public String ask_content;// 提问的内容
    public String asker_name;// 提问者
    public String asker_time;// 提问时间
    public String comment_count;// 回复数
    public List<DoctorAnswerInfo> doctor_answers;

    public static class DoctorAnswerInfo implements Serializable{
        public String doctor_id;
        public String doctor_name;
        public String doctor_avatar;
        public String duty_name;
        public String answer_content;//	回答内容
        public String answer_time;//	回答时间
        public boolean isLast;
        /**
         * Follow-up question and answer pairs, each one a SingleDialogInfo.
         */
        public List<SingleDialogInfo> question_closely;
        public List<SingleDialogInfo> info;
    }
    public static class SingleDialogInfo implements Serializable{
        public String id;
        public String age;
        public String gender;
        public String question_content;
        public String ask_time;
        public String answer_content;
        public String answer_time;
        public String asker_name;
    }
}
