/*
 * Forms the client side of the forum: circles, topics, comments, reports, votes, likes and
 * follows. Each call builds a fresh SignedWeatherRequest and hands it to one shared HttpClient.
 * The class is a lazily created singleton, so the client and the paramMap holder are shared by
 * every caller. Most calls add the current user's uid, read from UserManager when the call runs,
 * so a user must be set first. Calls that return a RequestHandle give the caller the client's
 * handle for that request, and cancelRequest cancels by tag through the same client.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.error.RequestHandle;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.ReplyPost;
import com.belvalin.hs.healthcloud.patient.entity.TopicPost;

import java.util.HashMap;
import java.util.Map;

/**
 * 论坛接口
 */
public class ForumApi {

    /**
     * volatile lets the double-checked locking in getInstance give other threads a fully built
     * instance; the lock is taken only while instance is still null.
     */
    private static volatile ForumApi instance;
    /**
     * A plain HashMap shared by every caller of the singleton. It has no locking, so writes from
     * several threads need their own synchronization.
     */
    private Map<String, String> paramMap = new HashMap<>();
    /**
     * Created once in the private constructor; every request and cancelRequest go through it.
     */
    private HttpClient client;

    private ForumApi() {
        client = new HttpClient();
    }

    public static ForumApi getInstance() {
        if (instance == null) {
            synchronized (ForumApi.class) {
                if (instance == null) {
                    instance = new ForumApi();
                }
            }
        }
        return instance;
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    public void putParam(String key, String value) {
        paramMap.put(key, value);
    }

    /**
     * Returns the live map, not a copy, so any change made through it is seen by all callers.
     */
    public Map<String, String> getParams() {
        return paramMap;
    }

    /**
     * 获取论坛banner
     * @param callback 返回结果
     */
    public void getCircleBanners(RequestCallback callback) {
        // Sets the URL on the request and uses the two-argument get, as getHotTopics and the
        // report, delete-comment and like calls also do. No parameters are added.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/circleBannerList");
        client.get(request, callback);
    }

    /**
     * 获取我的圈子
     *
     * @param callback 返回结果
     */
    public void getMyCircles(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/myCircleList");
        // The uid is read from UserManager when the call runs, so a current user must exist.
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get(request, callback);
    }

    /**
     * 获取圈子分类
     *
     * @param callback 结果返回
     */
    public void getCircleCategories(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/getCircleCategory";
        client.get(url, request, callback);
    }

    /**
     * 根据圈子分类ID获取圈子列表
     *
     * @param categoryId 圈子分类ID
     * @param callback   回调
     */
    public void getCirclesByCategory(String uid, int categoryId, HashMap<String, String> filter, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Here uid comes from the caller, not from UserManager. categoryId becomes text by
        // concatenation, so 12 is sent as 12. Filter entries are added after it, and a null filter
        // is skipped.
        request.addQueryParam("uid", uid);
        request.addQueryParam("categoryId", categoryId + "");
        if (filter != null) {
            request.addParams(filter);
        }
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/getCirclesByCategoryId";
        client.get(url, request, callback);
    }


    /**
     * 查询圈子详情
     *
     * @param id       圈子ID
     * @param callback 结果返回
     */
    public void getCircleInfo(String id, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("circleId", id);
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/getCircleInfo";
        client.get(url, request, callback);
    }

    /**
     * 退出圈子
     *
     * @param uid      用户uid
     * @param circleId 圈子ID
     * @param callback 结果返回
     */
    public RequestHandle leaveCircle(String uid, String circleId, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("uid", uid);
        // Concatenating with an empty string keeps a non-null circleId as it is and turns null
        // into the text null.
        req.addQueryParam("circleId", circleId + "");

        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/joinLeaveCircle";
        // Uses DELETE with query parameters on the same path that joinOrLeaveCircle reaches with
        // POST and form fields. Returns the client's handle for the request.
        return client.delete(url, req, callback);
    }

    /**
     * 查询圈子首页详情
     *
     * @param circleId 圈子ID
     * @param callback 结果返回
     */
    public void getCircleHome(String circleId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("circleId", circleId);
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/home";
        client.get(url, request, callback);
    }


    /**
     * 查询圈子帖子列表
     *
     * @param circleId 圈子ID
     * @param type     标签ID
     * @param callback 结果返回
     */
    public void listCircleTopics(String circleId, String type, Map<String, String> options, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("circleId", circleId);
        // type is sent under the key tabId; the caller's options are added after circleId and
        // tabId.
        request.addQueryParam("tabId", type);
        request.addParams(options);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/topic/circle/list";
        client.get(url, request, callback);
    }

    /**
     * 获取用户的帖子列表
     *
     * @param targetUid 帖子作者目标uid
     * @param callback  结果返回
     */
    public void listUserTopics(String targetUid, Map<String, String> options, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // The viewer's uid from UserManager is sent together with the author's targetUid; options
        // come last.
        request.addQueryParam("targetUid", targetUid);
        request.addParams(options);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/user/topics";
        client.get(url, request, callback);
    }

    /**
     * 加入或退出圈子
     *
     * @param uid      用户uid
     * @param circleId 圈子ID
     * @param callback 结果返回
     */
    public void joinOrLeaveCircle(String uid, String circleId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Sends form fields with POST, whereas leaveCircle sends query parameters with DELETE to
        // the same path.
        request.addFormParam("uid", uid);
        request.addFormParam("circleId", circleId);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/circle/joinLeaveCircle";
        client.post(url, request, callback);
    }

    /**
     * 添加论坛帖子
     *
     * @param topic    帖子TopicPost
     * @param callback 回调
     */
    public void publishTopic(TopicPost topic, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Writes the current uid into the caller's TopicPost before it becomes the body. The
        // object passed in is therefore changed and keeps that uid after the call.
        topic.uid = UserManager.getInstance().getCurrentUser().uid;
        request.setBody(topic);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/topic/publish";
        client.post(url, request, callback);
    }

    /**
     * 获取热门帖子列表
     *
     * @param options  请求参数
     * @param callback 回调
     */
    public void getHotTopics(Map<String, String> options, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/topic/hotList");
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addParams(options);
        client.get(request, callback);
    }

    /**
     * 获取贴吧评论
     *
     * @param topicId   帖子ID
     * @param page      页码
     * @param floor     楼层，为0时不传
     * @param onlyOwner 是否仅获取楼主
     * @param callback  回调
     */
    public RequestHandle listComments(String topicId, int page, int floor, boolean onlyOwner, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("topicId", topicId);
        request.addQueryParam("page", page + "");
        // Example: page 2, floor 0 and onlyOwner true send topicId, page 2 and getOwnerReply 1.
        // With floor 5, the request also sends floor 5; onlyOwner false sends getOwnerReply 0.
        if (floor != 0) request.addQueryParam("floor", floor + "");
        request.addQueryParam("getOwnerReply", onlyOwner ? "1" : "0");
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/comment/list";
        return client.get(url, request, callback);
    }

    /**
     * 发布贴吧评论
     *
     * @param post     评论内容Entity
     * @param callback 回调
     */
    public RequestHandle publishComment(ReplyPost post, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // As in publishTopic, the caller's ReplyPost gets the current uid before it is set as the
        // body.
        post.uid = UserManager.getInstance().getCurrentUser().uid;
        request.setBody(post);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/comment/publish";
        return client.post(url, request, callback);
    }

    /**
     * 获取论坛帖子
     *
     * @param topicId  帖子ID
     * @param callback 回调
     */
    public RequestHandle viewTopic(String topicId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Sends the viewer's uid along with topicId and returns the handle from get.
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addQueryParam("topicId", topicId);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/topic/view";
        return client.get(url, request, callback);
    }

    /**
     * 用户投票
     *
     * @param topicId    帖子ID
     * @param voteId     帖子的投票ID
     * @param voteItemId 投票选项ID
     * @param callback   请求结果回调
     * @return 请求句柄
     */
    public RequestHandle voteTopic(String topicId, String voteId, String voteItemId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // All four values, including the current uid, go as form fields with POST.
        request.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addFormParam("topicId", topicId);
        request.addFormParam("voteId", voteId);
        request.addFormParam("voteItemId", voteItemId);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/topic/vote";
        return client.post(url, request, callback);
    }

    /**
     * 取消请求
     *
     * @param tag 请求标识
     */
    public void cancelRequest(Object tag) {
        // Delegates to the one client that all forum requests use; what the tag matches is decided
        // by HttpClient.
        client.cancel(tag);
    }

    /**
     * 举报帖子
     *
     * @param topicId      帖子ID
     * @param reportReason 举报理由
     * @param callback     回调
     */
    public RequestHandle reportTopic(String topicId, String reportReason, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // The URL is set on the request, so the two-argument post is used; uid, topicId and
        // reportReason go as form fields.
        req.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/report/topicReport");
        req.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addFormParam("topicId", topicId);
        req.addFormParam("reportReason", reportReason);
        return client.post(req, callback);
    }


    /**
     * 获取举报理由
     */
    public RequestHandle getReportReasons(RequestCallback<Map<String, String>> callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // This is the only call here with a typed callback, declared for a Map of String to
        // String.
        req.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/report/reasonList");
        return client.get(req, callback);
    }


    /**
     * 举报评论
     *
     * @param commentId    评论ID
     * @param reportReason 举报理由
     * @param callback     回调
     */
    public RequestHandle reportComment(String commentId, String reportReason, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // Has the same shape as reportTopic, with commentId in place of topicId.
        req.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/report/commentReport");
        req.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addFormParam("commentId", commentId);
        req.addFormParam("reportReason", reportReason);
        return client.post(req, callback);
    }

    /**
     * 查询是否能发布帖子
     *
     * @param circleId 圈子ID
     */
    public void checkCanPublishTopic(String circleId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("circleId", circleId);
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/user/isCanPublishTopic";
        client.get(url, request, callback);
    }


    /**
     * 收藏帖子
     *
     * @param topicId  帖子ID
     * @param callback 请求结果回调
     */
    public void collectTopic(String topicId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // topicId and the current uid go as form fields with POST.
        request.addFormParam("topicId", topicId);
        request.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/collect/addTopic";
        client.post(url, request, callback);
    }

    /**
     * 删除自己的帖子
     *
     * @param topicId  帖子ID
     * @param callback 回调
     */
    public void deleteTopic(String topicId, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // Sends DELETE with topicId and the current uid as query parameters.
        request.addQueryParam("topicId", topicId);
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/user/delTopic";
        client.delete(url, request, callback);
    }

    /**
     * 查询用户主页信息
     *
     * @param targetUid 目标用户uid
     * @param callback  回调
     */
    public void getUserHome(String targetUid, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addQueryParam("targetUid", targetUid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/user/home";
        client.get(url, req, callback);
    }

    /**
     * 关注用户
     *
     * @param targetUid 被关注用户uid
     * @param callback     回调
     */
    public void attentUser(String targetUid, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // Sends POST with form fields to the follow path; unattentUser reaches the same path with
        // DELETE and query parameters.
        req.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addFormParam("targetUid", targetUid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/fans/attent";
        client.post(url, req, callback);
    }

    //取消关注用户
    public void unattentUser(String targetUid, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // Uses the same two keys as attentUser, but as query parameters for DELETE.
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addQueryParam("targetUid", targetUid);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/fans/attent";
        client.delete(url, req, callback);
    }


    /**
     * 用户历史评论列表
     *
     * @param targetUid 目标用户uid
     * @param options   请求参数
     * @param callback  回调
     */
    public void listUserComments(String targetUid, Map<String, String> options, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addQueryParam("targetUid", targetUid);
        // The caller's options are added after uid and targetUid.
        request.addParams(options);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/bbs/user/comments";
        client.get(url, request, callback);
    }

    /**
     * 删除自己回复
     *
     * @param commentId 评论ID
     * @param callback  回调
     * @return 请求句柄
     */
    public RequestHandle deleteComment(String commentId, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // The URL is set on the request and the two-argument delete is used, with uid and
        // commentId as query parameters.
        req.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/comment/delete");
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addQueryParam("commentId", commentId);
        return client.delete(req, callback);
    }

    /**
     * 点赞/取消点赞
     *
     * @param topicId  帖子ID
     * @param callback 回调
     * @return 请求句柄
     */
    public RequestHandle favorTopic(String topicId, RequestCallback callback) {
        SignedWeatherRequest req = new SignedWeatherRequest();
        // One POST serves both liking and unliking; the choice is not made in this method.
        req.setUrl("https://www.health-portal.example/neohealthcloud-user/api/bbs/favor/topic");
        req.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addFormParam("topicId", topicId);
        return client.post(req, callback);
    }
}
