/*
 * Builds GET requests for the forum user endpoints: the following list, the fans list, and a
 * user's topics, comments and collected topics. Each method creates a new SignedWeatherRequest,
 * adds the current user's uid as a query parameter, then adds the caller's extra params. It hands
 * the request to this instance's single HttpClient together with the caller's callback, so results
 * reach the caller only through that callback.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class BbsUserApi {
    /**
     * Created once in the constructor and reused by every call made on this instance.
     */
    private final HttpClient client;

    public BbsUserApi() {
        client = new HttpClient();
    }

    /**
     * 加载关注列表
     */
    public void loadAttentionList(String targetUserId, Map<String, String> params, RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        // uid is read from the current user at call time, so a request made after switching
        // accounts carries the new account's id.
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // targetUid names the user whose following list is loaded, which may differ from the
        // requesting uid.
        request.addQueryParam("targetUid", targetUserId);
        request.addParams(params);
        client.get("https://health.example/neohealthcloud-user/api/bbs/fans/attentList", request, callback);
    }

    /**
     * 获取用户的帖子列表
     */
    public void loadUserTopics(Map<String, String> params, RequestCallback callback){
        // Unlike the following and fans lists, no target id is sent; this endpoint gets only the
        // current uid and the caller's params.
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addParams(params);
        client.get("https://health.example/neohealthcloud-user/api/bbs/user/topics", request, callback);
    }

    /**
     * 获取用户的粉丝列表
     */
    public void loadFansList(String userId, Map<String, String> params, RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // Same shape as loadAttentionList, with userId as targetUid; only the endpoint path
        // differs.
        request.addQueryParam("targetUid", userId);
        request.addParams(params);
        client.get("https://health.example/neohealthcloud-user/api/bbs/fans/fansList", request, callback);
    }
    /**
     * 获取用户的回复列表
     */
    public void loadUserComments(Map<String, String> params, RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addParams(params);
        client.get("https://health.example/neohealthcloud-user/api/bbs/user/comments", request, callback);
    }

    /**
     * 获取收藏的帖子列表
     */
    public void loadCollectedTopics(Map<String, String> params, RequestCallback callback){
        SignedWeatherRequest request = new SignedWeatherRequest();
        request.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        request.addParams(params);
        client.get("https://health.example/neohealthcloud-user/api/bbs/collect/topicList", request, callback);
    }
}
