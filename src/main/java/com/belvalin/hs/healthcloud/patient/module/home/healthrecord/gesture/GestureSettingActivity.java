/*
 * Shows the gesture lock switch and the reset option. The switch starts in the state saved in
 * GestureLockManager, and the reset row is shown only while the switch is on. A tap while the
 * switch reads on asks for verification, and only a successful result turns the switch off.
 * Otherwise the tap opens the editor, and its success event turns the switch on. Reset first sends
 * the user to verification and passes the editor intent along.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.entity.event.GestureSetSuccessEvent;

public class GestureSettingActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton notifySwitch;

    private TextView resetText;

    /**
     * Holds the reset option; it is shown and hidden together with the switch state.
     */
    private LinearLayout bottomLayout;

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The toggle and the reset row are both set from the stored switch state before the click
        // listener is attached.
        if (GestureLockManager.isGestureSwitchOn(this)) {
            notifySwitch.setToggleOn();
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            notifySwitch.setToggleOff();
            bottomLayout.setVisibility(View.GONE);
        }

        notifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifySwitch.isOn()) {
                    // Starts verification with request code 33; CLEAR_TOP and SINGLE_TOP reuse an
                    // existing verify screen on the back stack instead of stacking a new one.
                    startActivityForResult(new Intent(GestureSettingActivity.this, GestureVerifyActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 33);
                } else {
                    startActivity(new Intent(GestureSettingActivity.this, GestureEditActivity.class));
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_gesturesetting);

        titleBar.setTitle("手势设置");

        notifySwitch = (ToggleButton) findViewById(R.id.switch_notify);
        resetText = (TextView) findViewById(R.id.tv_reset_gesture);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        resetText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch state is stored as off only after verification succeeds, so a cancelled check
        // leaves it on.
        if (resultCode == RESULT_OK && requestCode == 33) {
            GestureLockManager.saveGestureSwitch(this, false);
            bottomLayout.setVisibility(View.GONE);
            notifySwitch.setToggleOff();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset_gesture:
                Intent editIntent = new Intent(this, GestureEditActivity.class);
                Bundle bundle = new Bundle();
                // The editor intent is passed to verification as a Parcelable together with the
                // is_resetting flag.
                bundle.putParcelable("target_intent", editIntent);
                bundle.putBoolean("is_resetting", true);
                startActivity(new Intent(this, GestureVerifyActivity.class).putExtras(bundle));
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the editor saves a gesture: the switch turns on and the reset row appears.
     */
    public void onEvent(GestureSetSuccessEvent event) {
        bottomLayout.setVisibility(View.VISIBLE);
        notifySwitch.setToggleOn();
    }

}
