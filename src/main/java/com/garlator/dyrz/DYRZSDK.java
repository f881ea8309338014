package com.garlator.dyrz;

import android.app.Activity;

import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.model.DYRZManager;

/**
 * Entry point of the DYRZ real-name SDK. getInstance(appId, appKey, build) keeps the app's
 * credentials: appId is sent with every request, appKey is the app's PKCS#8 RSA private key
 * (Base64) that signs the requests and decrypts the answers. build chooses the server: BUILD_DEBUG
 * is the test server, any other value the production server.
 */
public class DYRZSDK {

    public static final int BUILD_DEBUG = 0;

    private static DYRZSDK instance;

    private String appId;
    private String appKey;
    private Integer build;

    public static synchronized DYRZSDK getInstance(String appId, String appKey, Integer build) {
        if (instance == null) {
            instance = new DYRZSDK();
        }
        instance.appId = appId;
        instance.appKey = appKey;
        instance.build = build;
        return instance;
    }

    public static DYRZSDK getInstance() {
        return instance;
    }

    public String getAppID() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Face verification: opens the face capture screens; the outcome (auth type 3) goes to result.
     */
    public void faceAuth(Activity activity, String name, String idCard, String transactionId,
                         DYRZResult result) {
        prepare(transactionId, result);
        new AuthFace().authFace(activity, name, idCard);
    }

    /**
     * Mobile-carrier verification of name, ID number and mobile; the outcome (auth type 1) goes to
     * result.
     */
    public void mobileAuth(Activity activity, String name, String idCard, String mobile, String transactionId,
                           DYRZResult result) {
        prepare(transactionId, result);
        new AuthMobile().authMobile(activity, name, idCard, mobile);
    }

    private void prepare(String transactionId, DYRZResult result) {
        DYRZManager manager = DYRZManager.getInstance();
        manager.setBuild(build);
        manager.setTransactionId(transactionId);
        manager.setDyrzResult(result);
    }
}
