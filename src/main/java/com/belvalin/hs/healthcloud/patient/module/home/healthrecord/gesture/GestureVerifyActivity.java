package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.entity.event.GestureVerifyFailedEvent;

/**
 * Checks the user's gesture password. Extras: "target_intent" (Intent, optional) is started after
 * a successful check; "is_resetting" (boolean) means the check comes before drawing a new
 * gesture. A successful check marks the gesture as verified (GestureLockManager.setGestureSkipped)
 * and returns RESULT_OK. After five wrong drawings, or when the user backs out of a gate check,
 * GestureVerifyFailedEvent closes the gesture-protected screens.
 */
public class GestureVerifyActivity extends BaseActivity {

    private static final int MAX_ATTEMPTS = 5;

    private TextView tipText;
    private GestureController gestureController;
    private int remainingAttempts = MAX_ATTEMPTS;
    private Intent targetIntent;
    private boolean isResetting;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The back arrow leaves like the back key, so a gate check is reported as failed.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initLayout() {
        // Keeps the orientation fixed while drawing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_gesture_verify);
        tipText = (TextView) findViewById(R.id.text_tip);
        FrameLayout gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        gestureController = new GestureController(this, true, GestureLockManager.getGestureKey(this),
                new GestureLayout.GestureLayoutListener() {
                    @Override
                    public void onGestureStart() {
                    }

                    @Override
                    public void onGestureComplete(String password) {
                        checkGesture(password);
                    }

                    @Override
                    public void onGestureCancel() {
                    }
                });
        gestureController.setParentView(gestureContainer);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("验证手势密码");
        targetIntent = getIntent().getParcelableExtra("target_intent");
        isResetting = getIntent().getBooleanExtra("is_resetting", false);
        if (isResetting) {
            tipText.setText("请绘制原手势密码");
        }
    }

    private void checkGesture(String password) {
        if (password.equals(GestureLockManager.getGestureKey(this))) {
            GestureLockManager.setGestureSkipped(true);
            gestureController.resetDelayed(0);
            setResult(RESULT_OK);
            if (targetIntent != null) {
                startActivity(targetIntent);
            }
            finish();
            return;
        }

        remainingAttempts--;
        if (remainingAttempts > 0) {
            tipText.setText(Html.fromHtml("<font color='#f54949'>手势密码错误，还可以再输入" + remainingAttempts + "次</font>"));
            tipText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shaking));
            gestureController.resetDelayed(1300);
        } else {
            Toast.makeText(this, "手势密码验证失败", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new GestureVerifyFailedEvent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out of a gate check (not a check asked for a result or before a reset) must not
        // uncover the protected screen underneath.
        if (getCallingActivity() == null && !isResetting) {
            EventBus.getDefault().post(new GestureVerifyFailedEvent());
        }
        super.onBackPressed();
    }
}
