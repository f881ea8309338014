/*
 * Confirms adding a relative in one of two modes, chosen by whether the intent carries the
 * extra_is_jky key. For a number that already belongs to a member, the send and cancel buttons and
 * a tip are shown, and send submits the body with saveMember. For a member just created by the
 * date screen, only the start button is shown, and it posts a FamilyTabEvent with the new member
 * id. Page views and button clicks are logged to ActionTracker.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.FamilyAddBody;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyTabEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import de.greenrobot.event.EventBus;

/**
 * 添加亲人确认页面 已经是健康云用户时发送添加申请 否则跳转到该成员
 */
public class FamilyMemberConformActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout sendLayout;
    private TextView cancelButton;
    private TextView sendButton;
    private Button startButton;
    private TextView nameView;
    private TextView tipsView;
    private CircleImageView avatarView;

    private ImageLoader imageLoader;

    private FamilyAddBody body;

    /**
     * True when extra_is_jky was present; its boolean value is never read.
     */
    private boolean fromJky;

    protected void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        sendLayout = (LinearLayout) findViewById(R.id.ll_send);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        sendButton = (TextView) findViewById(R.id.btn_send);
        nameView = (TextView) findViewById(R.id.tv_name);
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromJky = extras.containsKey("extra_is_jky");
            if (extras.containsKey("extra_relation")) {
                body = (FamilyAddBody) extras.getSerializable("extra_relation");
                extras.remove("extra_relation");
            }
        }

        // Only the views for the current mode are made visible here; nothing is hidden in code.
        if (fromJky) {
            sendLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
        }
        // The avatar and name are read from body without a null check, so the extra_relation extra
        // is required.
        imageLoader.load(avatarView, body.headphoto, R.mipmap.ic_user_default);
        nameView.setText(body.relation_name);
    }

    @Override
    protected void initLayout() {
        titleBar.setTitle("添加家人");
        setContentView(R.layout.activity_family_conform);

        initViews();

        ActionTracker.logPage("page_jt_tjjr");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                ActionTracker.logClick("page_jt_tjjr", "button_qx");
                finish();
                break;
            case R.id.btn_send:
                ActionTracker.logClick("page_jt_tjjr", "button_fqsq");
                // The page closes, and a FamilyUpdateEvent closes the earlier screens, only when
                // the call succeeds; otherwise the user stays here and can retry.
                FamilyApi.getInstance().saveMember(body, new RequestCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showLoadingDialog(FamilyMemberConformActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(FamilyMemberConformActivity.this);
                        if (success) {
                            EventBus.getDefault().post(new FamilyUpdateEvent(true));
                            finish();
                        }
                    }
                });
                break;
            case R.id.btn_start:
                // member_id is set by FamilyDateActivity before it opens this screen, which is the
                // path shown that reaches the start button.
                EventBus.getDefault().post(new FamilyTabEvent(body.member_id));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the back-button click is logged even after cancel, send or
        // start has closed the page.
        ActionTracker.logClick("page_jt_tjjr", "button_fh");
    }

    /**
     * Also closes when another screen posts FamilyUpdateEvent.
     */
    public void onEvent(FamilyUpdateEvent event) {
        finish();
    }
}
