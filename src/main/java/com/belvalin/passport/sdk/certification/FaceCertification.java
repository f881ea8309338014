/*
 * Opens FaceMainActivity with the caller's identity fields and both tokens, then parks a
 * background thread on the shared static lock until the resultReady flag turns true. Once
 * released, that thread posts message 1 to uiHandler. The handler passes the static
 * wdCertificationResult to the callback and finishes the host activity. start must run first,
 * since it fills every field the intent and handler read.
 */
package com.belvalin.passport.sdk.certification;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belvalin.passport.sdk.activity.FaceMainActivity;
import com.belvalin.passport.sdk.auth.CertificationCallBack;

public class FaceCertification {

    /**
     * Filled only by start and read only when the intent extras are built, so their values are
     * those of the latest start call.
     */
    private String realName,idCard,userId,userName, mobile, cloudOauthToken,requestToken;

    Activity activity;
    CertificationCallBack certificationCallBack;

    /**
     * Read when message 1 arrives; it must be assigned before resultReady is set and the lock
     * notified, or the callback receives an old or null value.
     */
    public static String wdCertificationResult;
    public static final Object mLock = new Object();
    /** Set by FaceResultActivity under mLock before it notifies. */
    public static boolean resultReady;

    public FaceCertification(Activity activity,String cloudOauthToken)

    {
        this.activity = activity;
        this.cloudOauthToken = cloudOauthToken;
    }

    /**
     * A Handler built without a Looper argument binds to the constructing thread's looper, so this
     * object must be created on a thread that has one.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    certificationCallBack.onFinished(wdCertificationResult);
                    // The host activity is finished only after the callback has received the
                    // result.
                    activity.finish();
                    break;

            }

        }

    };


    private void startGotoActivity() {

        Intent intent = new Intent(activity, FaceMainActivity.class);
        intent.putExtra("realname",realName);
        intent.putExtra("idcard",idCard);
        intent.putExtra("username",userName);
        intent.putExtra("mobile", mobile);
        intent.putExtra("userId",userId);
        intent.putExtra("cloudToken",cloudOauthToken);
        intent.putExtra("requestToken",requestToken);
        // Reset before launching so a true left over from an earlier run cannot release the
        // waiting thread at once.
        resultReady = false;
        activity.startActivity(intent);

        // Waits until mLock is notified, then reports the result on the UI thread
        new Thread(new Runnable() {

            @Override
            public void run() {

                synchronized(mLock) {

                    // The loop re-checks the flag, so a spurious wakeup does not release the
                    // thread and a flag set before waiting starts skips the wait. On interrupt the
                    // thread falls through and still posts message 1.
                    try {
                        while (!resultReady) mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }

                }

                // Callback and finish run on the handler's thread, not this worker.
                uiHandler.obtainMessage(1).sendToTarget();

            }

        }).start();

    }

    /**
     * Stores the arguments, including the callback the handler later calls, before
     * startGotoActivity reads them.
     */
    public void start(String requestToken, String userName,String mobile, String userId, String realName, String idCard, CertificationCallBack certificationCallBack) {

        this.requestToken = requestToken;
        this.userId = userId;
        this.idCard = idCard;
        this.realName = realName;
        this.userName = userName;
        this.mobile = mobile;
        this.certificationCallBack = certificationCallBack;
        startGotoActivity();
    }

}
