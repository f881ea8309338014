/*
 * Serializable topic summary for lists: author and circle details, counts kept as strings, publish
 * and last-comment times, flags, and preview images with their count.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;
import java.util.List;

public class TopicItem implements Serializable {

    public String id;
    public String uid;
    public String title;
    public String lastCommentTime;
    public String circleName;
    public String circleId;
    /**
     * A string, so callers must parse it; the detail subclass treats unparseable values as
     * nonzero.
     */
    public String commentCount;
    public String favorCount;
    public String content;
    public String publishTime;
    public String avatar;
    public String babyAge;
    public String nickName;
    public boolean isIdentify;
    public boolean isAdmin;
    public boolean isBest;   //小编推荐,top_open才会有值
    public boolean isVote;
    public int status;  //0 精华、1 无,2 热门,top_open才会有值
    public List<String> imgs;
    public int imgCount;
}
