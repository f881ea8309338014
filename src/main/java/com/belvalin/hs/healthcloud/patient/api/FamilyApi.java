/*
 * Wraps the family-member endpoints of the user service: each method fills a new
 * SignedWeatherRequest, sets its URL, and sends it through one shared HttpClient held by a lazily
 * created singleton. Most calls add the current user's uid, read from UserManager at call time, so
 * a current user must exist. Reads go out as GET with query params. Writes are POST with form
 * fields or a body object, and removal is PUT. Results reach the caller only through the callback,
 * except loadMemberInfo, which also returns the request handle.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.error.LogConfig;
import com.belvalin.hs.healthcloud.common.error.RequestHandle;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.patient.entity.FamilyAddBody;
import com.belvalin.hs.healthcloud.patient.entity.FamilyMemberInfo;

public class FamilyApi {

    private static volatile FamilyApi instance;
    private HttpClient requester;

    public static FamilyApi getInstance() {
        if (instance == null) {
            synchronized (FamilyApi.class) {
                if (instance == null) {
                    // The second null check inside the lock keeps two racing threads from each
                    // creating an instance.
                    instance = new FamilyApi();
                }
            }
        }
        return instance;
    }

    private FamilyApi() {
        new LogConfig().setLogLevel(LogConfig.LogLevel.BODY);
        requester = new HttpClient();
    }

    /**
     * 给家庭成员发送消息
     * @param type 消息类型
     * @param memberId 家庭成员的memberId
     */
    public void sendMemberMessage(int type, String memberId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("memberId", memberId);
        // type + "" turns the int into its decimal text, for example 3 becomes "3".
        requestEntity.addParam("type", type + "");
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberSendMessage");

        requester.get(requestEntity, callback);
    }

    /**
     * 用户绑定的家庭成员
     */
    public void loadMemberTop(RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberTop");

        requester.get(requestEntity, callback);
    }

    /**
     * 添加成员
     */
    public void saveMember(FamilyAddBody family, RequestCallback callback) {
        // Writes the current uid into the caller's object before it becomes the body, so the
        // passed FamilyAddBody is changed and any uid it held is replaced.
        family.uid = UserManager.getInstance().getCurrentUser().uid;
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        requestEntity.setBody(family);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/member");

        requester.post(requestEntity, callback);
    }

    /**
     * 当前成员保存家庭档案
     */
    public void updateMemberInfo(FamilyMemberInfo info, RequestCallback callback) {
        // As in saveMember, the caller's info object gets the current uid written into it before
        // being posted.
        info.uid = UserManager.getInstance().getCurrentUser().uid;
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.setBody(info);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberFamilyInfoUpdate");

        requester.post(requestEntity, callback);
    }


    /**
     * 校验家庭成员是否存在
     * @param mobile   手机号码
     */
    public void checkMemberExists(String mobile, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        // Unlike most calls here, no uid is added; only the mobile number is sent.
        requestEntity.addParam("mobile", mobile);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/isExist");

        requester.get(requestEntity, callback);
    }

    /**
     * 非本人验证
     */
    public void submitStandaloneVerification(String memberId, String idcard, String photoUrl ,
                                             String name, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        // Form params, sent as the POST body, including the uid of the user doing the
        // verification.
        requestEntity.addFormParam("photo", photoUrl);
        requestEntity.addFormParam("memberId", memberId);
        requestEntity.addFormParam("idcard", idcard);
        requestEntity.addFormParam("name", name);
        requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/standaloneVerification");

        requester.post(requestEntity, callback);
    }

    /**
     * 非本人验证,附带证件文件
     */
    public void submitVerificationWithCerts(String name, String identify, String memberId,
                                   String birthCertPhoto, String identifyFrontPhoto,
                                   RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // Posts to the same standaloneVerification path as submitStandaloneVerification, but sends
        // idCardFile and birthCertFile in place of photo; identify goes under the idcard key.
        requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addFormParam("name", name);
        requestEntity.addFormParam("memberId", memberId);
        requestEntity.addFormParam("idcard", identify);
        requestEntity.addFormParam("idCardFile", identifyFrontPhoto);
        requestEntity.addFormParam("birthCertFile", birthCertPhoto);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/standaloneVerification");

        requester.post(requestEntity, callback);
    }

    /**
     * 设置其他成员健康档案可读性
     */
    public void setRecordAccess(String memberId, boolean recordAccess, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        requestEntity.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // This endpoint uses snake_case keys (member_id, record_readable); the boolean is sent as
        // "true" or "false" through String.valueOf.
        requestEntity.addFormParam("member_id", memberId);
        requestEntity.addFormParam("record_readable", String.valueOf(recordAccess));

        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/member/access/record");

        requester.post(requestEntity, callback);
    }

    /**
     * 响应家庭邀请
     * @param invitationId 家庭邀请id
     * @param bAgree 是否同意
     * @param relationName 家庭关系
     */
    public void replyInvitation(String invitationId, boolean bAgree, String relationName,
                                    RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        // No uid is added to this request; the invitation is named only by invitation_id.
        requestEntity.addFormParam("invitation_id", invitationId);
        requestEntity.addFormParam("agree", String.valueOf(bAgree));
        requestEntity.addFormParam("relation_name", relationName);
        // record_readable is always sent as "true", whether the invitation is accepted or refused.
        requestEntity.addFormParam("record_readable", String.valueOf(true));

        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/member/invitation");

        requester.post(requestEntity, callback);
    }

    /**
     * 家庭成员的简要信息
     */
    public RequestHandle loadMemberInfo(String memberId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("memberId", memberId);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberInfo");

        // The only method here that hands back the RequestHandle from the client, so the caller
        // can keep it; the others drop it.
        return requester.get(requestEntity, callback);
    }

    /**
     * 获取家庭成员和家庭顺序
     */
    public void loadMemberOrder(RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberOrder");

        requester.get(requestEntity, callback);
    }

    /**
     * 添加成员
     *
     * @param newMember 新增成员对象
     */
    public void addMember(FamilyAddBody newMember, RequestCallback callback) {
        newMember.uid = UserManager.getInstance().getCurrentUser().uid;
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.setBody(newMember);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/addMember");

        requester.post(requestEntity, callback);
    }

    /**
     * 用户所有授权关系
     */
    public void loadMemberFootings(RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // Sends no parameters at all, not even the uid.
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberFootings");

        requester.get(requestEntity, callback);
    }

    /**
     * 更新成员和家庭顺序
     */
    public void updateMemberOrder(String orderList, RequestCallback callback){
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        // orderList goes through as one string under orderUids on a GET; its format is up to the
        // caller.
        requestEntity.addParam("orderUids", orderList);
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/memberOrderUpdate");

        requester.get(requestEntity, callback);
    }

    /**
     * Fetches family information for memberId on behalf of the current uid with a GET.
     */
    public void loadFamilyInfo(String memberId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();

        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("memberId", memberId);

        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/familyInfo");

        requester.get(requestEntity, callback);
    }

    /**
     * 移除家庭成员
     * @param memberId  成员id
     */
    public void removeMember(String memberId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        // This is the same path saveMember posts to; removal is told apart by PUT, with uid and
        // member_id as query params.
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/member");
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("member_id", memberId);

        requester.put(requestEntity, callback);
    }
}
