/*
 * Sends question, reply, family doctor and doctor follow requests through the instance's own
 * HttpClient. Where a user is sent, it is the current user from UserManager, read when the call
 * runs, under the key uid, userId or askerId depending on the call. askQuestion and replyQuestion
 * handle images the same way: a non-empty URL list is joined with commas and sent as one
 * contentImgs field.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.HashMap;
import java.util.List;

/**
 * 咨询问答相关api
 */
public class QuestionApi {

    private HttpClient client;

    public QuestionApi() {
        client = new HttpClient();
    }

    /**
     * 根据flag获取问题列表
     *
     * @param flag     标识
     * @param callback 请求回调
     */
    public void getQuestionList(int flag, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // This call names the user userId, where most other calls here use uid.
        request.addQueryParam("userId", UserManager.getInstance().getCurrentUser().uid);
        request.addQueryParam("flag", String.valueOf(flag));
        String url = "https://www.health-portal.example/neohealthcloud-user/api/question/list";
        client.get(url, request, callback);
    }

    /**
     * 用户的家庭医生
     */
    public void loadFamilyDoctor(RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // The current uid is added with addParam, as the other GET calls to this host do.
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.service.example/neohealthcloud-user/api/user/familyDoctor";

        client.get(url, requestEntity, callback);
    }

    /**
     * 问题详情
     */
    public void loadQuestionDetail(String questionId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // Only questionId is sent; no user id goes with it.
        requestEntity.addParam("questionId", questionId);
        String url = "https://www.service.example/neohealthcloud-user/api/question/detail";

        client.get(url, requestEntity, callback);
    }

    /**
     * 问诊
     * @param answerId 回答Id
     */
    public void askQuestion(String answerId, String sex, String age,
                            String content, List<String> contentImgs, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addFormParam("sex", sex);
        requestEntity.addFormParam("age", age);
        // answerId is optional; a null or empty one is left out.
        if (!TextUtils.isEmpty(answerId)) {
            requestEntity.addFormParam("answerId", answerId);
        }
        // Example: [a.png, b.png] builds a.png,b.png, with a trailing comma, which deleteCharAt
        // removes to give a.png,b.png. A null or empty list sends no contentImgs field.
        if (contentImgs != null && !contentImgs.isEmpty()) {
            StringBuilder imgList = new StringBuilder();
            for (String imgUrl : contentImgs) {
                imgList.append(imgUrl + ",");
            }
            // A non-empty list always leaves at least one comma, so this check passes whenever the
            // loop ran.
            if (imgList.length() > 0) {
                imgList.deleteCharAt(imgList.length() - 1);
                requestEntity.addFormParam("contentImgs", imgList.toString());
            }
        }
        requestEntity.addFormParam("content", content);
        requestEntity.addFormParam("askerId", UserManager.getInstance().getCurrentUser().uid);

        client.post("https://www.service.example/neohealthcloud-user/api/question/ask", requestEntity, callback);
    }

    /**
     * 回复医生回答
     * @param groupId 分组Id
     * @param content 回复的内容
     * @param contentImgs 回复的图片url列表
     */
    public void replyQuestion(String groupId, String content,
                              List<String> contentImgs, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addFormParam("groupId", groupId);
        requestEntity.addFormParam("content", content);
        // Uses the same joining as askQuestion; no user id is added to the reply.
        if (contentImgs != null && !contentImgs.isEmpty()) {
            StringBuilder imgList = new StringBuilder();
            for (String imgUrl : contentImgs) {
                imgList.append(imgUrl + ",");
            }
            if (imgList.length() > 0) {
                imgList.deleteCharAt(imgList.length() - 1);
                requestEntity.addFormParam("contentImgs", imgList.toString());
            }
        }

        client.post("https://www.service.example/neohealthcloud-user/api/question/reply", requestEntity, callback);
    }

    /**
     * 问诊列表
     */
    public void loadQuestionList(HashMap<String, String> params, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.setBody(params);
        // The caller's map goes in through setBody first, and userId is then added with addParam.
        requestEntity.addParam("userId", UserManager.getInstance().getCurrentUser().uid);

        String url = "https://www.service.example/neohealthcloud-user/api/question/list";

        client.get(url, requestEntity, callback);
    }

    /**
     * 关注或取消关注某医生
     * @param doctorId 医生Id
     */
    public void setDoctorAttention(boolean attention, String doctorId, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        String url = "https://www.service.example/neohealthcloud-user/api/user/attentionDoctor";

        // Following uses PUT with addParam, and unfollowing uses POST with form fields. Both go to
        // the same path with uid and doctor_id.
        if (attention) {
            requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
            requestEntity.addParam("doctor_id", doctorId);
            client.put(url, requestEntity, callback);
        } else {
            requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
            requestEntity.addFormParam("doctor_id", doctorId);
            client.post(url, requestEntity, callback);
        }
    }

    /**
     * Sends doctor_id together with the current uid through addParam and GET, like the other calls
     * to this host.
     */
    public void loadDoctorInfo(String doctorId, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("doctor_id", doctorId);
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);

        String url = "https://www.service.example/neohealthcloud-user/api/user/doctorInfo";

        client.get(url, requestEntity, callback);
    }
}
