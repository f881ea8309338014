/*
 * Serializable topic post: send time, circle, title, text, image paths with their photo models,
 * and optional vote options.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.PhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicPost implements Serializable {
    /**
     * 发送时间
     */
    public long time;

    public String circleIcon;  //话题图像

    public String circleName;  //话题名字

    public String circleId;  //话题Id

    public String uid;

    public String title;  //话题标题

    public String content;  //内容

    /**
     * Both image lists start empty, so a post without pictures has empty lists rather than null,
     * unlike voteItems, which stays null when there is no vote.
     */
    public List<String> imgs = new ArrayList<>();
    /**
     * 发送时对应的图片
     */
    public List<PhotoModel> photoModels = new ArrayList<>();
    /**
     * 投票的选项内容
     */
    public List<String> voteItems;
}
