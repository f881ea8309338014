/*
 * Sets a gesture password by asking the user to draw the same pattern twice. The controller draws
 * inside the container and passes each finished pattern to the listener. The first valid pattern
 * is kept and shown on the indicator. A second pattern that matches is saved through
 * GestureLockManager, a GestureSetSuccessEvent is posted on the EventBus, and the screen closes. A
 * pattern that is too short is rejected without changing the step, and a mismatch keeps the first
 * pattern and asks again.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.entity.event.GestureSetSuccessEvent;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout gestureContainer;

    private GestureController gestureController;

    private TextView tipText;

    private LockIndicator lockIndicator;

    /**
     * These two fields carry the first pattern over to the confirmation draw.
     */
    private boolean isFirstStep = true;
    private String firstGesture = null;

    /**
     * Shows a pattern on the small indicator; an empty string shows no path.
     */
    private void setGesturePath(String password) {
        lockIndicator.setPath(password);
    }

    /**
     * Needs at least four characters; for example, a four-character pattern passes and a
     * three-character one is rejected.
     */
    private boolean isValidGesture(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 4;
    }

    private void initGestureViews() {
        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        gestureController = new GestureController(this, false, "", new GestureLayout.GestureLayoutListener() {
            @Override
            public void onGestureStart() {
            }

            @Override
            public void onGestureComplete(String password) {

                // The method returns before isFirstStep changes, so a short first draw still
                // leaves the user on the first step.
                if (!isValidGesture(password)) {
                    tipText.setText(Html.fromHtml("<font color='#f54949'>最少链接4个点, 请重新输入</font>"));
                    gestureController.resetDelayed(0);
                    return;
                }

                if (isFirstStep) {
                    firstGesture = password;

                    setGesturePath(firstGesture);
                    gestureController.resetDelayed(0);
                    tipText.setText("请再次绘制手势密码");

                } else {
                    // The second draw must equal the stored first one exactly.
                    if (password.equals(firstGesture)) {
                        GestureLockManager.enableGesture(GestureEditActivity.this, password);
                        Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        gestureController.resetDelayed(0);

                        // The introduce and settings screens both handle this event to move on or
                        // switch the toggle on.
                        EventBus.getDefault().post(new GestureSetSuccessEvent());

                        finish();
                    } else {
                        tipText.setText(Html.fromHtml("<font color='#f54949'>与上一次绘制不一致，请重新绘制</font>"));
                        Animation shake = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shaking);
                        tipText.startAnimation(shake);
                        // The reset waits 1300 ms here, while it is immediate everywhere else.
                        gestureController.resetDelayed(1300);
                    }
                }

                // Reached after any valid draw, including a mismatch, so every later draw is
                // compared with the same first pattern.
                isFirstStep = false;
            }

            @Override
            public void onGestureCancel() {
            }
        });
        gestureController.setParentView(gestureContainer);

        // The indicator starts empty until a first pattern is accepted.
        setGesturePath("");

    }

    private void setupListeners() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("手势密码");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initLayout() {
        // Keeps the screen from rotating with the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_gesture_edit);
        initGestureViews();
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


}
