/*
 * Runs the liveness-check screen. A BodyCheckManager draws the check into the
 * view_bodycheck_parent layout. Its detectionOk callback copies the captured bitmaps, the packaged
 * data and the success flag into the CollectInfoInstance singleton, then opens AuthFaceActivity.
 * The activity registers itself with ActivityManager in onCreate, and closeActivity is called for
 * it only from onPause when it is finishing. The name and idCard extras it was started with are
 * passed on unchanged to the next screen.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garlator.dyrz.R;
import com.garlator.dyrz.ui.AuthFaceActivity;
import com.garlator.dyrz.utils.ActivityManager;
import com.facefr.activity.FaceBaseActivity;
import com.facefr.server.in.CollectInfoInstance;
import com.facefr.server.out.BodyCheckBaseInterface;
import com.facefr.server.out.BodyCheckManager;
import com.facefr.server.out.BodyServerOutCallBack;
import com.x.util.Check;

import java.util.List;

/**
 * 活体检测模块
 */
public class FaceAuthActivity extends FaceBaseActivity implements
        BodyServerOutCallBack {
    private BodyCheckBaseInterface mManager;

    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_auth);
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        // The manager is created once per activity instance; onResume configures it and shows it
        // each time the screen returns to the foreground.
        mManager = new BodyCheckManager(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mManager != null) {
            mManager.pause();
        }
        // Checking isFinishing limits unregistering to a real exit, so a pause caused by another
        // screen covering this one keeps the registration.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check parameters and the result callback are reapplied on every resume, before show
        // is called again.
        mManager.setPictureNum(3);
        mManager.setActType(7);
        mManager.setActCount(3);
        mManager.setActDifficult(1);
        mManager.isOpenTick(true);
        mManager.setOutCallBack(this);// 验证结果回调
        LinearLayout preview = (LinearLayout) findViewById(R.id.view_bodycheck_parent);
        mManager.show(preview);
    }

    @Override
    public void detectionOk(boolean isSuccess) {
        List<Bitmap> bmps = mManager.getBmpList();
        String data = mManager.getPackagedData();
        CollectInfoInstance info = CollectInfoInstance.getInstance();
        if (info != null) {
            info.setBodyBmps(bmps);
            info.setBodySuccess(isSuccess);
            // isgetData records whether the manager returned any packaged data, as judged by
            // Check.IsStringNULL; the raw value is stored either way.
            info.setIsgetData(!Check.IsStringNULL(data));
            info.setStrPhotoBase64(data);
        }
        Intent intent = new Intent(FaceAuthActivity.this, AuthFaceActivity.class);
        Bundle bundle = new Bundle();
        // getExtras must not be null here, so this activity has to be launched with an extras
        // bundle; a missing key only yields null.
        bundle.putString("name", getIntent().getExtras().getString("name"));
        bundle.putString("idCard",getIntent().getExtras().getString("idCard"));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
