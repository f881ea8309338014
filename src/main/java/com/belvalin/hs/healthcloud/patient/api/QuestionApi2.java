package com.belvalin.hs.healthcloud.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.HashMap;
import java.util.List;

/**
 * 咨询问答相关api
 */
public class QuestionApi2 {

    private HttpClient requester;

    public QuestionApi2() {
        requester = new HttpClient();
    }

    /**
     * 用户的家庭医生
     */
    public void loadFamilyDoctor(RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        String url = "https://www.service.example/neohealthcloud-user/api/user/familyDoctor";

        requester.get(url, requestEntity, callback);
    }

    /**
     * 问题详情
     */
    public void loadQuestionDetail(String questionId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("questionId", questionId);
        String url = "https://www.service.example/neohealthcloud-user/api/question/detail";

        requester.get(url, requestEntity, callback);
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
        // answerId is sent only when it is neither null nor empty.
        if (!TextUtils.isEmpty(answerId)) {
            requestEntity.addFormParam("answerId", answerId);
        }
        if (contentImgs != null && !contentImgs.isEmpty()) {
            // Joins the image URLs with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg". A
            // null or empty list leaves contentImgs out of the form entirely.
            StringBuilder imgList = new StringBuilder();
            for (String imgUrl : contentImgs) {
                imgList.append(imgUrl + ",");
            }
            if (imgList.length() > 0) {
                // Drops the comma added after the last URL.
                imgList.deleteCharAt(imgList.length() - 1);
                requestEntity.addFormParam("contentImgs", imgList.toString());
            }
        }
        requestEntity.addFormParam("content", content);
        // askerId is always the current user, not a parameter.
        requestEntity.addFormParam("askerId", UserManager.getInstance().getCurrentUser().uid);

        requester.post("https://www.service.example/neohealthcloud-user/api/question/ask", requestEntity, callback);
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
        if (contentImgs != null && !contentImgs.isEmpty()) {
            // Uses the same comma joining as askQuestion; with no images, no contentImgs field is
            // sent.
            StringBuilder imgList = new StringBuilder();
            for (String imgUrl : contentImgs) {
                imgList.append(imgUrl + ",");
            }
            if (imgList.length() > 0) {
                imgList.deleteCharAt(imgList.length() - 1);
                requestEntity.addFormParam("contentImgs", imgList.toString());
            }
        }

        requester.post("https://www.service.example/neohealthcloud-user/api/question/reply", requestEntity, callback);
    }

    /**
     * 问诊列表
     */
    public void loadQuestionList(HashMap<String, String> params, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.setBody(params);
        // userId is added after the caller's map has been set as the body.
        requestEntity.addParam("userId", UserManager.getInstance().getCurrentUser().uid);

        String url = "https://www.service.example/neohealthcloud-user/api/question/list";

        requester.get(url, requestEntity, callback);
    }

    /**
     * 关注或取消关注某医生
     * @param doctorId 医生Id
     */
    public void setDoctorAttention(boolean attention, String doctorId, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        String url = "https://www.service.example/neohealthcloud-user/api/user/attentionDoctor";

        // Follow and unfollow share one URL: following sends a PUT with query parameters, and
        // unfollowing sends a POST with form parameters.
        if (attention) {
            requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
            requestEntity.addParam("doctor_id", doctorId);
            requester.put(url, requestEntity, callback);
        } else {
            requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
            requestEntity.addFormParam("doctor_id", doctorId);
            requester.post(url, requestEntity, callback);
        }
    }

    public void loadDoctorInfo(String doctorId, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("doctor_id", doctorId);
        // Sends the current uid together with doctor_id.
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);

        String url = "https://www.service.example/neohealthcloud-user/api/user/doctorInfo";

        requester.get(url, requestEntity, callback);
    }
}
