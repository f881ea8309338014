/*
 * Shows the result of a real-name verification for the account holder or a family member, using an
 * AuthStatus passed in the launching Intent. refreshView writes into the widgets bound by
 * initViews, so initData only works once those views are bound. refreshView picks one of three
 * layouts from the verify field (passed, failed, under review), then changes labels and buttons
 * depending on whether the status belongs to the current user, a child or another relative. From
 * this page the user can re-apply, unbind a member, open a health-record web page, or go to
 * medicare-card binding. skipNextResumeRefresh stops the first onResume from redrawing right after
 * initData; later resumes re-read the extra and redraw.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.FamilyMemberCalls;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.entity.event.AuthCloseEvent;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.family.auth.Auth4ChildActivity;
import com.belvalin.hs.healthcloud.patient.module.family.auth.FamilyAuthenticationActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardBindActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardDetalActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;
import java.util.Map;

public class AuthResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller puts a serializable AuthStatus; both initData and
     * onResume read it.
     */
    public static String EXTRA_AUTH_ENTITY = "auth_entity";
    /**
     * Copies the key's value when the class is initialised, so a later reassignment of the
     * non-final EXTRA_AUTH_ENTITY would not change this field.
     */
    public static String authEntityExtra = EXTRA_AUTH_ENTITY;

    private AuthStatus authStatus;

    private ImageView statusImage;
    private TextView progressText;
    private TextView explainText;

    private RelativeLayout authInfoLayout;
    private TextView realNameText;
    private TextView cardIdText;
    private TextView checkText;

    private LinearLayout medicalLayout;
    private TextView medicalTipText;

    private LinearLayout failureLayout;
    private TextView failureReasonText;
    private Button reauthButton;
    private Button healthRecordButton;

    private Button unbindButton;
    private LinearLayout checkLayout;
    private TextView nameTitleText;
    private TextView cardIdTitleText;

    /**
     * Tracking parameters shared by the page-view, click and back logs. trackResult writes "state"
     * into this map, so later click logs carry the last state it recorded.
     */
    Map<String,String> statParams = new HashMap<String,String>();

    /**
     * Set after the first refresh in initData so that the onResume which follows does not redraw a
     * second time and log the page view twice.
     */
    private boolean skipNextResumeRefresh;

    @Override
    protected void initData(Bundle bundle) {
        authStatus = (AuthStatus) getIntent().getSerializableExtra(EXTRA_AUTH_ENTITY);
        refreshView();
        skipNextResumeRefresh = true;
    }

    /**
     * Maps verify to a state: passed gives "1" and failed gives "2". An under-review status adds
     * nothing and leaves any earlier value in the map. The page view is logged in every case.
     */
    private void trackResult() {
        if (authStatus.verify == AuthStatus.verify_success) {
            statParams.put("state","1");
        } else if (authStatus.verify == AuthStatus.verify_fail) {
            statParams.put("state","2");
        }
        ActionTracker.logPage("page_smrz_smyrz_smrzjg",statParams);
    }

    /**
     * A null status leaves the inflated layout untouched and logs nothing. Every non-null call
     * logs a page view through trackResult.
     */
    private void refreshView() {
        if (authStatus!=null) {
            trackResult();
            // This branch does not touch authInfoLayout or failureLayout, so their visibility here
            // comes from the inflated layout.
            if (authStatus.verify == AuthStatus.verify_success) {//审核通过 或已认证
                statusImage.setImageResource(R.mipmap.ic_auth_check_pass);
                progressText.setText(R.string.auth_check_success);
				explainText.setVisibility(View.GONE);
                realNameText.setText(authStatus.name);
                cardIdText.setText(authStatus.idcard);
                checkText.setText("已通过");
				
				// The account holder gets the medicare-card entry. A child or relative gets a
				// health-record button instead, and the field titles are relabelled for a child.
				if (authStatus.isCurrentUser()) {//本人

					medicalLayout.setVisibility(View.VISIBLE);
                    healthRecordButton.setVisibility(View.GONE);
                }else if(authStatus.isChild()||authStatus.isOtherUser()){//孩子或亲属
                    medicalLayout.setVisibility(View.GONE);
                    healthRecordButton.setVisibility(View.VISIBLE);
                    healthRecordButton.setText(authStatus.isChild() ?getString(R.string.family_view_child_record):getString(R.string.family_view_other_record));
                    nameTitleText.setText(authStatus.isChild() ? "儿童姓名" : "姓名");
                    cardIdTitleText.setText(authStatus.isChild() ? "儿童身份证" : "身份证");
                }else {
                    medicalLayout.setVisibility(View.VISIBLE);
                    healthRecordButton.setVisibility(View.GONE);
				}

				// The binding label depends on the logged-in user's medicare card, not on
				// authStatus. The click listener is attached in every passed case, even when
				// medicalLayout is hidden.
				if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().medicarecard)){
					medicalTipText.setText("去绑定");
				} else {
					medicalTipText.setText("已绑定");
				}
				medicalLayout.setOnClickListener(this);
            } else if (authStatus.verify == AuthStatus.verify_fail) {//审核失败
                authInfoLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);

                statusImage.setImageResource(R.mipmap.ic_auth_check_fail);
                progressText.setText(R.string.auth_check_fail);
                explainText.setVisibility(View.GONE);
                failureReasonText.setText(authStatus.msg);

                if (authStatus.isCurrentUser()){//本人
                    unbindButton.setVisibility(View.GONE);
                }else{
                    unbindButton.setVisibility(View.VISIBLE);
                }



            } else if (authStatus.verify == AuthStatus.verify_checking) {

                authInfoLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);

                statusImage.setImageResource(R.mipmap.ic_auth_checking);
                progressText.setText(R.string.auth_checking);
                explainText.setVisibility(View.VISIBLE);
                explainText.setText(authStatus.msg);
                realNameText.setText(authStatus.name);
                cardIdText.setText(authStatus.idcard);
                checkText.setText("审核中");
                checkText.setTextColor(ContextCompat.getColor(this, R.color.stc2));

                if (authStatus.isCurrentUser()){//本人
                    unbindButton.setVisibility(View.GONE);
                    checkLayout.setVisibility(View.VISIBLE);
                }else{
                    unbindButton.setVisibility(View.VISIBLE);
                    checkLayout.setVisibility(View.GONE);

                    nameTitleText.setText(authStatus.isChild() ? "儿童姓名" : "姓名");
                    cardIdTitleText.setText(authStatus.isChild() ? "儿童身份证" : "身份证");
                }
            }
        }
    }

    /**
     * Sends a member request for authStatus.uid. The loading dialog appears in onStart and is
     * dismissed in onFinish, whatever the outcome.
     */
    private void unbind() {
        FamilyMemberCalls.getInstance().enqueueMemberRequest(this,authStatus.uid,new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(AuthResultActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                if (response.isSuccess()){

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(AuthResultActivity.this);
            }
        });
    }

    /**
     * unbind runs only from the confirm button; the cancel listener does nothing.
     */
    private void confirmUnbind() {
        UiUtils.showConfirmDialogWithCancel(this, "提示", "确定要解除绑定吗?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbind();
            }
        }, "取消", new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The title is set before setContentView. The re-apply, health-record and unbind buttons get
     * their listener here, while medicalLayout gets its listener only in the passed branch of
     * refreshView.
     */
    @Override
    protected void initViews() {
        titleBar.setTitle("实名认证");
        setContentView(R.layout.activity_auth_result01);

        statusImage = (ImageView) findViewById(R.id.iv_check_state);
        progressText = (TextView) findViewById(R.id.tv_auth_progress);
        explainText = (TextView) findViewById(R.id.tv_check_explain);

        authInfoLayout = (RelativeLayout) findViewById(R.id.rl_auth_info);
        realNameText = (TextView) findViewById(R.id.tv_real_name);
        cardIdText = (TextView) findViewById(R.id.tv_cardID);
        checkText = (TextView) findViewById(R.id.tv_check);

        medicalLayout = (LinearLayout) findViewById(R.id.ll_medical);
        medicalTipText = (TextView)findViewById(R.id.tv_medical_tip);

        failureLayout = (LinearLayout) findViewById(R.id.ll_authentication_failure);
        failureReasonText = (TextView) findViewById(R.id.tv_check_failure_reason);
        reauthButton = (Button) findViewById(R.id.btn_reauthe);
        reauthButton.setOnClickListener(this);

        healthRecordButton = (Button) findViewById(R.id.btn_health_record);
        healthRecordButton.setOnClickListener(this);

        unbindButton = (Button) findViewById(R.id.btnUnbind);

        unbindButton.setOnClickListener(this);

        checkLayout = (LinearLayout) findViewById(R.id.ll_check);
        nameTitleText = (TextView) findViewById(R.id.tv_name_title);
        cardIdTitleText = (TextView) findViewById(R.id.tv_cardid_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-applying routes by member kind. The account holder goes to AuthWaysActivity; a
            // relative goes to FamilyAuthenticationActivity with member_id and key_is_authent set
            // to true; a child goes to Auth4ChildActivity with member_id. Each route closes this
            // page. If no kind matches, the click is still logged but nothing opens.
            case R.id.btn_reauthe:

            	ActionTracker.logClick("page_smrz_smyrz_smrzjg","button_cxsq",statParams);
                StatService.trackCustomKVEvent(this, "JkyMyReApplyForRealNameAuthentication", null);
                if (authStatus.isCurrentUser()){
					startActivity(new Intent(this,AuthWaysActivity.class));
					finish();
				} else if(authStatus.isOtherUser()){
					Intent intent = new Intent(this,FamilyAuthenticationActivity.class);
					intent.putExtra("member_id",authStatus.uid);
					intent.putExtra("key_is_authent", true);
					startActivity(intent);
					finish();
				}else if(authStatus.isChild()){
					startActivity(new Intent(this,Auth4ChildActivity.class).putExtra("member_id",authStatus.uid));
					finish();
				}
                break;

            case R.id.btnUnbind:
                confirmUnbind();
                break;

            case R.id.btn_health_record:
                // The record URL gets the member's uid appended as a query, so record_url "record"
                // with uid "42" opens "record?uid=42" with isToken(true). A missing config or an
                // empty URL shows a long toast instead.
                if (AppConfigManager.getInstance().getCommon() != null && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().record_url)){
                    new WebViewActivity.IntentBuilder(this).url(AppConfigManager.getInstance().getCommon().record_url+"?uid="+authStatus.uid).isToken(true).start();
                }else{
                    UiUtils.showToastLong(this,"record_url地址为空");
                }
                break;

            // Without a bound card the bind page opens and the click is logged; with a card the
            // detail page opens. Both routes close this page.
            case R.id.ll_medical:
                if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().medicarecard)) {
                	ActionTracker.logClick("page_smrz_smyrz_smrzjg","button_qbd",statParams);
                    startActivity(new Intent(this, MedicareCardBindActivity.class));
                } else {
                    startActivity(new Intent(this, MedicareCardDetalActivity.class));
                }
				finish();
                break;
        }
    }

    /**
     * Logs a back click on every destroy, including after finish() from the navigation buttons,
     * all with the shared statParams.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
		ActionTracker.logClick("page_smrz_smyrz_smrzjg","button_fh",statParams);
    }

    /**
     * Closes the page whenever an AuthCloseEvent is delivered to this handler.
     */
    public void onEvent(AuthCloseEvent event) {
        finish();
    }
    /**
     * After the first resume, re-reads the same Intent extra and redraws, which also logs another
     * page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false;
            return;
        }
        authStatus = (AuthStatus) getIntent().getSerializableExtra(EXTRA_AUTH_ENTITY);
        refreshView();
    }

    /**
     * Marks this page as needing a signed-in user, whose fields refreshView and onClick read
     * through getCurrentUser().
     */
    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
