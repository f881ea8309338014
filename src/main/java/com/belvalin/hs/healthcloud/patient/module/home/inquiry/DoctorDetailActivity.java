/*
 * Shows one doctor's profile in one of two modes chosen by an intent flag. In the plain mode the
 * doctor is loaded by the id from the intent. In family-doctor mode the signed-in user's own
 * family doctor is loaded without an id, and only after real-name verification. Both load paths
 * store the result in doctorInfo and feed bindDoctorInfo, which fills the views and reports a page
 * view. The loaded doctorInfo and doctorId are then shared by the follow toggle, the consult
 * button and the tracking calls, while login and verification events restart the matching load.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QuestionApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.DoctorDetailInfo;
import com.belvalin.hs.healthcloud.patient.entity.FamilyDoctorDetailInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.AttentUpdateEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.VerificationEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

import java.util.HashMap;

public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Doctor whose profile is shown. It comes from the intent, and in family-doctor mode it is
     * replaced by the uid of the loaded family doctor. Tracking sends "0" while it is empty.
     */
    private String doctorId;

    /**
     * Whether the user has passed real-name verification, as passed in by the caller through
     * extra_auth; a VerificationEvent can later set it to true.
     */
    private boolean isAuthed;

    private boolean isMyFamilyDoctor;

    private LinearLayout expertinLayout;

    private TextView nameText;

    private TextView titleText;

    private TextView addressText;

    private TextView descText;

    private TextView specialtyText;

    private ImageView avatarView;

    private ImageLoader avatarLoader;

    private TextView attentionButton;

    private LinearLayout errorLayout;

    private LinearLayout tipLayout;

    private TextView errorText;

    private LinearLayout introductionLayout;

    private ImageView errorIcon;

    private LinearLayout noDataLayout;

    private LinearLayout consultLayout;

    private TextView consultText;

    private QuestionApi healthService;

    /**
     * Last loaded profile, null until a load succeeds; toggleAttention ignores taps while it is
     * null and flips its isAttention flag in place after a successful request.
     */
    private DoctorDetailInfo doctorInfo;

    @Override
    protected void initData(Bundle bundle) {
        doctorId = getIntent().getStringExtra("extra_doctor_id");
        isAuthed = getIntent().getBooleanExtra("extra_auth", false);
        healthService = new QuestionApi();
        avatarLoader = new ImageLoader(this);
        // Family mode without verification shows the verification prompt instead of loading, and
        // with verification it loads the family doctor. Every other case loads the doctor by
        // doctorId.
        if (isMyFamilyDoctor) {
            titleBar.setTitle("我的家庭医生");
            if (!isAuthed) {
                showRealNameDialog();
            } else {
                loadFamilyDoctor(0);
            }
        } else {
            loadDoctorDetail(0);
        }
    }

    /**
     * The state value is handed to ResponseCallback: first loads and retries pass 0, while reloads
     * triggered by login or verification events pass 1.
     */
    private void loadDoctorDetail(int state) {
        healthService.loadDoctorInfo(doctorId, new ResponseCallback<DoctorDetailInfo>(this, state) {
            @Override
            public void onSuccess(DoctorDetailInfo model) {
                super.onSuccess(model);
                doctorInfo = model;
                bindDoctorInfo();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry starts a fresh request with state 0, the same as the first load.
                loadDoctorDetail(0);
            }
        });
    }

    /**
     * Called only when at least one flag is false. Not being signed takes priority, so with both
     * flags false the not-signed message and the tip are shown; the no-account case hides the tip.
     */
    private void showSignStatus(boolean signStatus, boolean wonderStatus) {
        if (!signStatus) {
            errorLayout.setVisibility(View.VISIBLE);
            errorIcon.setImageResource(R.mipmap.icon_not_sign);
            errorText.setText("您暂无签约家庭医生");
            errorText.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
        } else if (!wonderStatus) {
            errorLayout.setVisibility(View.VISIBLE);
            errorIcon.setImageResource(R.mipmap.icon_no_account);
            errorText.setText("抱歉，您签约的家庭医生还未注册云账号");
            errorText.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the current user's family doctor, so no doctorId is sent; the id is learned from
     * the reply.
     */
    private void loadFamilyDoctor(int state) {
        healthService.loadFamilyDoctor(new ResponseCallback<FamilyDoctorDetailInfo>(this, state) {

            @Override
            public void onSuccess(FamilyDoctorDetailInfo model) {
                super.onSuccess(model);
                // A null reply leaves the screen unchanged.
                if (model != null) {
                    if (model.isSignDoctor && model.hasOpenWonder) {
                        errorLayout.setVisibility(View.GONE);
                        doctorInfo = model.doctorDetail;
                        if (doctorInfo != null) {
                            // Adopts the family doctor's uid so that following, consulting and
                            // tracking all refer to this doctor.
                            doctorId = doctorInfo.uid;
                        }
                        // bindDoctorInfo accepts a null doctorDetail; it then leaves the views as
                        // they are and only reports the page view.
                        bindDoctorInfo();
                    } else {
                        showSignStatus(model.isSignDoctor, model.hasOpenWonder);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                HashMap<String, String> params = new HashMap<>();
                // State 99 marks a failed load in the page report, next to the values 1 and 2 sent
                // by trackPage.
                params.put("state", "99");
                params.put("id", TextUtils.isEmpty(doctorId) ? "0" : doctorId);
                ActionTracker.logPage("page_jtys_wdjtys", params);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadFamilyDoctor(0);
            }
        });
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_doctor_detail);
        titleBar.setTitle("医生详情");
        nameText = (TextView) findViewById(R.id.tv_doctor_name);
        titleText = (TextView) findViewById(R.id.tv_doctor_title);
        addressText = (TextView) findViewById(R.id.tv_address);
        descText = (TextView) findViewById(R.id.tv_doctor_desc);
        specialtyText = (TextView) findViewById(R.id.tv_specialty);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        introductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        expertinLayout = (LinearLayout) findViewById(R.id.ll_expertin);
        attentionButton = (TextView) findViewById(R.id.tv_attention);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error_message);
        errorText = (TextView) findViewById(R.id.tv_error_message);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        errorIcon = (ImageView) findViewById(R.id.iv_error);
        // Both clickable views, the follow label and the consult text, route to onClick on this
        // activity.
        attentionButton.setOnClickListener(this);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        consultText = (TextView) findViewById(R.id.tv_consult);
        consultLayout = (LinearLayout) findViewById(R.id.ll_consult);
        consultText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_attention:
                toggleAttention();
                break;
            case R.id.tv_consult:
                //跳转问题界面
                Intent intent = new Intent(this, InquirySubmitActivity.class);
                // Passes the current doctorId; in family mode this is set only once the family
                // doctor has loaded.
                intent.putExtra("extra_doctor_id", doctorId);
                startActivity(intent);
                if (isMyFamilyDoctor) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", TextUtils.isEmpty(doctorId) ? "0" : doctorId);
                    ActionTracker.logClick("page_jtys_wdjtys", "button_xtzx", params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A logged-out user is sent to login, and while no profile is loaded the tap is ignored.
     */
    private void toggleAttention() {
        if (!UserManager.getInstance().isLoggedIn()) {
            goToLogin();
        } else if (doctorInfo != null) {
            // The current isAttention is sent so the request can either follow or unfollow. The
            // local flag is flipped only after the request succeeds.
            healthService.setDoctorAttention(doctorInfo.isAttention, doctorId, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The button stays disabled and a loading dialog is shown while the request
                    // runs, so repeated taps cannot start overlapping requests.
                    if (attentionButton != null) {
                        attentionButton.setEnabled(false);
                    }
                    UiUtils.showLoadingDialog(DoctorDetailActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (attentionButton != null) {
                        attentionButton.setEnabled(true);
                    }
                    UiUtils.dismissLoadingDialog(DoctorDetailActivity.this);
                    // success is a RequestCallback field; on failure the label and the flag stay
                    // as they were.
                    if (success) {
                        doctorInfo.isAttention = !doctorInfo.isAttention;
                        attentionButton.setText(doctorInfo.isAttention ? "已关注" : "+关注");
                        attentionButton.setSelected(doctorInfo.isAttention);
                        AttentUpdateEvent event = new AttentUpdateEvent();
                        event.doctorId = doctorId;
                        event.isAttented = doctorInfo.isAttention;
                        // Broadcasts the new follow state with the doctor id, so other screens
                        // listening for AttentUpdateEvent can update.
                        de.greenrobot.event.EventBus.getDefault().post(event);
                    }
                }
            });
        }
    }

    /**
     * Shows the not-signed message without the tip, then asks for verification. Confirming opens
     * AuthChooseActivity and keeps this screen open, while cancelling closes it. A later
     * VerificationEvent loads the family doctor.
     */
    private void showRealNameDialog() {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("您暂无签约家庭医生");
        tipLayout.setVisibility(View.GONE);
        UiUtils.showConfirmDialogWithCancel(this, "未实名认证", "您好，查看我的家庭医生，需要您先实名认证!", "去实名",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DoctorDetailActivity.this, AuthChooseActivity.class));
                        ActionTracker.logClick("popup_wsmrz","button_qsm");
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        ActionTracker.logClick("popup_wsmrz","button_qx");
                    }
                }
        );
        ActionTracker.logImpression("popup_wsmrz");
        // Here isAuthed is false, so the page report carries state 2.
        trackPage();
    }

    /**
     * With a null profile the views are left untouched, but the page view is still reported.
     */
    private void bindDoctorInfo() {
        if (doctorInfo != null) {
            nameText.setText(doctorInfo.name);
            titleText.setText(doctorInfo.duty_name);
            titleText.setVisibility(TextUtils.isEmpty(doctorInfo.duty_name) ? View.GONE : View.VISIBLE);
            addressText.setText(doctorInfo.hospital_name);
            descText.setText(doctorInfo.introduction);
            specialtyText.setText(doctorInfo.expertin);
            avatarLoader.load(avatarView, doctorInfo.avatar, R.mipmap.ic_doctor_default);
            // Each section hides when its text is empty. The no-data block shows only when both
            // specialty and introduction are empty, and the consult row appears only when hasQA is
            // set.
            expertinLayout.setVisibility(TextUtils.isEmpty(doctorInfo.expertin) ? View.GONE : View.VISIBLE);
            introductionLayout.setVisibility(TextUtils.isEmpty(doctorInfo.introduction) ? View.GONE : View.VISIBLE);
            attentionButton.setSelected(doctorInfo.isAttention);
            attentionButton.setText(doctorInfo.isAttention ? "已关注" : "+关注");
            boolean isNoData = TextUtils.isEmpty(doctorInfo.expertin) && TextUtils.isEmpty(doctorInfo.introduction);
            noDataLayout.setVisibility(isNoData ? View.VISIBLE : View.GONE);
            consultLayout.setVisibility(doctorInfo.hasQA ? View.VISIBLE : View.GONE);
        }
        trackPage();
    }

    private void trackPage() {
        // Reports only in family mode: state 1 when verified, 2 when not, and id "0" when doctorId
        // is empty.
        if (isMyFamilyDoctor) {
            HashMap<String, String> params = new HashMap<>();
            params.put("state", isAuthed ? "1" : "2");
            params.put("id", TextUtils.isEmpty(doctorId) ? "0" : doctorId);
            ActionTracker.logPage("page_jtys_wdjtys", params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read before super.onCreate, so it is already set if the base class calls
        // requiresLogin or initData during creation.
        isMyFamilyDoctor = getIntent().getBooleanExtra("is_my_family_doctor", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean requiresLogin() {
        // Only family-doctor mode requires a login; a plain profile can be opened while logged
        // out.
        return isMyFamilyDoctor;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In family mode this back-button click is logged on every destroy, however the screen was
        // closed.
        if (isMyFamilyDoctor) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", TextUtils.isEmpty(doctorId) ? "0" : doctorId);
            ActionTracker.logClick("page_jtys_wdjtys", "button_fh", params);
        }
    }

    @Override
    public void onEvent(TokenEmptyEvent event) {
        super.onEvent(event);
        // After the base handling, a lost or expired token sends the user to the login screen.
        goToLogin();
    }

    @Override
    public void onEvent(TokenExpiredEvent event) {
        super.onEvent(event);
        goToLogin();
    }

    @Override
    public void onEvent(AccountChangeEvent event) {
        // On login this reloads with state 1. A plain profile always reloads, but the family
        // doctor reloads only when the user is already verified, because an unverified user must
        // still pass the verification step.
        if (event.isLogin) {
            if (!isMyFamilyDoctor) {
                loadDoctorDetail(1);
            } else if (isAuthed) {
                loadFamilyDoctor(1);
            }
        }
    }

    public void onEvent(VerificationEvent event) {
        // Takes effect once: only in family mode and only while isAuthed is still false. Later
        // events therefore start no further loads.
        if (event != null && event.isVerification) {
            if (isMyFamilyDoctor && !isAuthed) {
                isAuthed = true;
                loadFamilyDoctor(1);
            }
        }
    }
}
