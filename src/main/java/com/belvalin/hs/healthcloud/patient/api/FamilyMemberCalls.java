/*
 * Holds a deprecated way to send the member-removal PUT while keeping each call's handle, tagged
 * by the caller, in a list owned by a lazily created singleton. The request is the same as
 * FamilyApi.removeMember: uid and member_id as query params on the member path.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.error.LogConfig;
import com.belvalin.hs.healthcloud.common.error.RequestHandle;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberCalls {

    private static volatile FamilyMemberCalls instance;
    private List<RequestHandle> pendingCalls;
    private HttpClient requester;

    public static FamilyMemberCalls getInstance() {
        if (instance == null) {
            synchronized (PatientApi.class) {
                if (instance == null) {
                    instance = new FamilyMemberCalls();
                }
            }
        }
        return instance;
    }

    private FamilyMemberCalls() {
        new LogConfig().setLogLevel(LogConfig.LogLevel.BODY);
        requester = new HttpClient();
        pendingCalls = new ArrayList<>();
    }

    @Deprecated
    public void enqueueMemberRequest(Object reqTag, String memberId, RequestCallback callback) {
        SignedWeatherRequest requestEntity = new SignedWeatherRequest();
        requestEntity.setUrl("https://www.service.example/neohealthcloud-user/api/family/member");
        requestEntity.addParam("uid", UserManager.getInstance().getCurrentUser().uid);
        requestEntity.addParam("member_id",  memberId);

        RequestHandle call = requester.put(requestEntity, callback);
        // The value setTag returns is what gets stored, so reqTag travels with the call; this
        // class only ever appends to pendingCalls.
        pendingCalls.add(call.setTag(reqTag));
    }
}
