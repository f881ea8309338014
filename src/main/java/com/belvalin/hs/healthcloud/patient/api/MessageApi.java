/*
 * Wraps the message center endpoints: the index, prompts, per-type lists, single and per-type
 * deletion, status updates, message types, the forum prompt and user lock detail. Every call
 * builds a new SignedWeatherRequest and sends it through the instance's HttpClient, using GET for
 * reads and POST for deletes and status updates. Most calls add the current user's uid, and
 * loadMessageList also picks its endpoint from a numeric type. getInstance hands out one shared
 * instance, although the public constructor allows others.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class MessageApi {
    private HttpClient client;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MessageApi instance;

    public static MessageApi getInstance(){
        if(instance == null){
            synchronized (MessageApi.class){
                if(instance == null){
                    instance = new MessageApi();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can also create separate instances, each with its own client.
     */
    public MessageApi(){
        client = new HttpClient();
    }

    /**
     * 删除某一类消息
     */
    public void deleteMessageType(int type, int subType, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("msgType", type+"");
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // Only type 4 carries a subType, sent as bbsType; for any other type subType is ignored.
        if(type==4){
            req.addQueryParam("bbsType", subType+"");
        }
        // The parameters travel as query params even though the call is a POST.
        client.post("https://health.example/neohealthcloud-user/api/msgcenter/msgTypeDelete", req, callback);
    }
    /**
     * 获取某一类消息的列表
     */
    public void loadMessageList(int type, Map<String, String> map, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();

        // Caller params go in first, before uid and the type-specific params.
        req.addParams(map);
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);

        String url = "";
        // Types 0 and 1 share the system list endpoint and differ only in the type value. 2 uses
        // the family list; 6 to 9 share the disease list, with msgType set to the type; 41 and 42
        // use the forum dynamic and notice lists.
        switch (type){
            case 0:
                req.addQueryParam("type", 0+"");
                url = "https://health.example/neohealthcloud-user/api/system/message/list";
                break;
            case 1:
                req.addQueryParam("type", 1+"");
                url = "https://health.example/neohealthcloud-user/api/system/message/list";
                break;
            case 2: // 家庭
                url = "https://health.example/neohealthcloud-user/api/family/message/list";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                req.addQueryParam("msgType", type+"");
                url = "https://health.example/neohealthcloud-user/api/disease/message/type/list";
                break;
            case 41: // 动态
                url = "https://health.example/neohealthcloud-user/api/bbs/dynamic/message/list";
                break;
            case 42: // 公告
                url = "https://health.example/neohealthcloud-user/api/bbs/sysnotice/message/list";
                break;
            default:
                break;
        }
        client.get(url, req, callback);
    }

    /**
     * 获取消息中心首页
     */
    public void loadMessageIndex(RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get("https://health.example/neohealthcloud-user/api/msgcenter/index", req, callback);
    }

    /**
     * 删除消息
     */
    public void deleteMessage(String msgId, int msgType, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // The id key here is msgID, while updateMessageStatus uses message_id; each endpoint gets
        // the key it is written with.
        req.addQueryParam("msgID", msgId);
        req.addQueryParam("msgType", msgType+"");
        client.post("https://health.example/neohealthcloud-user/api/msgcenter/delete", req, callback);
    }
    /**
     * 更新消息状态
     */
    public void updateMessageStatus(String msgId, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // Sent as a form field, unlike deleteMessage, which puts its values in query params.
        req.addFormParam("message_id", msgId);
        client.post("https://health.example/neohealthcloud-user/api/message/status", req, callback);
    }

    public void updateMessageStatusByType(String msgId, String msgType, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addFormParam("msgID", msgId);
        req.addFormParam("msgType", msgType);
        client.post("https://health.example/neohealthcloud-user/api/msgcenter/message/status", req, callback);
    }

    /**
     * 获取消息类型
     */
    public void loadMessageTypes(Map<String, String> map, String familyId, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addParams(map);
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // familyId is sent under the key type, after the caller's map and uid.
        req.addQueryParam("type", familyId);
        client.get("https://health.example/neohealthcloud-user/api/message/type", req, callback);
    }

    /**
     * 论坛消息提示
     */
    public void loadBbsPrompt(RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get("https://health.example/neohealthcloud-user/api/bbs/message/prompt", req, callback);
    }

    /**
     * 用户锁定详情
     */
    public void loadUserLocking(String banIds, RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        // banIds goes out as one string in banID, and no uid is added.
        req.addQueryParam("banID", banIds);
        client.get("https://health.example/neohealthcloud-user/api/bbs/userlocking/detail", req, callback);
    }

    /**
     * 消息中心提示
     */
    public void loadMessagePrompt(RequestCallback callback){
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addQueryParam("uid", UserManager.getInstance().getCurrentUser().uid);
        client.get("https://health.example/neohealthcloud-user/api/msgcenter/prompt", req, callback);
    }
}
