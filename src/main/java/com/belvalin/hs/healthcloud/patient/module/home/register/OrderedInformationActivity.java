/*
 * Shows the chosen schedule slot and the default patient, then runs the booking chain. A submit
 * click checks that a patient is named, requests an SMS code and shows a code dialog with a
 * 60-second resend countdown. It then checks the entered code and submits the order, and the
 * result page opens whether the order succeeded or failed. Doctor and department codes read from
 * the launch extras are reused in tracking calls and passed on to the result page. contactEntity
 * comes from the default-contact request and is replaced by a ContactAddSuccessEvent whose
 * needModify flag is set.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AppointmentVO;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactEntity;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationEvent;
import com.belvalin.hs.healthcloud.patient.entity.event.ContactAddSuccessEvent;
import com.belvalin.hs.healthcloud.patient.module.router.AppointmentRouter;
import com.belvalin.hs.healthcloud.patient.module.router.PageRouter;

/**
 * Implements the countdown callbacks so that each tick and the end of the countdown update the
 * resend label inside the code dialog.
 */
public class OrderedInformationActivity extends BaseRegistrationActivity implements SendCodeCountdown.CountdownCallback {

    private TextView tipsView;
    private TextView personNameView;

    private LinearLayout contactLayout;

    /**
     * Built on the first successful SMS request and null until then; sendVerifyCode uses that null
     * to choose between building the dialog and reshowing it.
     */
    private Dialog verifyDialog;
    private SendCodeCountdown countDown;
    /**
     * Resend label inside the code dialog; it is assigned only when the dialog is built, so
     * onTick2 and onFinish2 depend on the dialog already existing.
     */
    private TextView countDownView;

    private DoctorListVO doctorInfo;
    /**
     * Patient the order is placed for; set by the default-contact request or by a
     * ContactAddSuccessEvent, and its id is sent with the order.
     */
    private RegistrationContactEntity contactEntity;
    //传入的参数
    public String doctorOrgCode;
    /**
     * Filled from the launch extras only when the doctor info has an id; otherwise these codes
     * stay null and null values reach the tracking calls and the result page.
     */
    public String hosDeptCode;
    public String hosOrgCode;

    //初始化view
    @Override
    protected void initViews() {
        setContentView(R.layout.register_information_layout);
        titleBar.setTitle("预约确认");
        tipsView = (TextView) findViewById(R.id.register_doctor_tips);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        personNameView = (TextView) findViewById(R.id.register_doctor_person_name);

        // The notice text comes from the registration section of the app config, not from the
        // layout.
        tipsView.setText(AppConfigManager.getInstance().getRegistration().registration_notice);

        View buttonView = findViewById(R.id.order_submit_btn);
        if (null != buttonView) {
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentRouter.clickConfirmTj(doctorOrgCode, hosDeptCode, hosOrgCode);
                    //先验证是否有就诊人，再判断是否弹出验证码窗口
                    if (TextUtils.isEmpty(personNameView.getText().toString())) {
                        UiUtils.showToast(OrderedInformationActivity.this, "请选择就诊人");
                        return;
                    }
                    // When the countdown reports it cannot send yet, a code was requested
                    // recently, so the existing dialog is reopened instead of requesting another
                    // SMS.
                    if (!countDown.sendable) {
                        verifyDialog.show();
                        return;
                    }

                    sendVerifyCode();
                }
            });
        }

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                AppointmentRouter.clickJzr(doctorOrgCode, hosDeptCode, hosOrgCode);
                // A missing contact, or one without a name, leads to the add screen; otherwise the
                // list screen opens with the current contact's id so that row can be preselected.
                if (null == contactEntity || TextUtils.isEmpty(contactEntity.name)) {
                    intent.setClass(OrderedInformationActivity.this, RegistrationContactAddActivity.class);
                    StatService.trackCustomKVEvent(OrderedInformationActivity.this, "Jkyyyghregistsurefirstadd", null);
                } else {
                    intent.setClass(OrderedInformationActivity.this, RegistrationContactListActivity.class);
                    StatService.trackCustomKVEvent(OrderedInformationActivity.this, "Jkyyyghregistsurechangepatient", null);
                    if (!TextUtils.isEmpty(contactEntity.id)) {
                        intent.putExtra("contact_id", contactEntity.id);
                    }
                }
                startActivity(intent);
            }
        });

    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // countDown must be set before any click reaches the submit handler, which reads its
        // sendable flag.
        countDown = SendCodeCountdown.getInstance();
        readExtras();
        loadContact();
    }

    private void readExtras(){
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            doctorInfo = (DoctorListVO)bundle.getSerializable("order_info");
            if (null != doctorInfo && !TextUtils.isEmpty(doctorInfo.id)) {
                doctorOrgCode = doctorInfo.id;
                hosOrgCode = bundle.getString("hos_org_code");
                hosDeptCode = bundle.getString("hos_dept_code");

                AppointmentRouter.openConfirm(doctorOrgCode,hosDeptCode,hosOrgCode);
            }
            bindDoctorInfo();
        }
    }

    private void loadContact() {
        // The loading dialog is shown on start and removed on finish; only a success replaces
        // contactEntity, so a failed request leaves the previous contact in place.
        ReservationApi.getInstance().getDefaultContact(new RequestCallback<RegistrationContactEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(OrderedInformationActivity.this);
            }

            @Override
            public void onSuccess(RegistrationContactEntity entity) {
                super.onSuccess(entity);
                contactEntity = entity;
                refreshContactName();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(OrderedInformationActivity.this);
            }
        });
    }

    private void refreshContactName() {
        // The label is left untouched when the contact or its name is missing, so the submit check
        // keeps stopping until a named contact arrives.
        if (null != contactEntity && !TextUtils.isEmpty(contactEntity.name)) {
            personNameView.setText(contactEntity.name);
        }
    }

    private void bindDoctorInfo(){
        TextView hosNameTxt = (TextView) findViewById(R.id.tv_item_doctor_info_hospital);
        TextView depNameTxt = (TextView) findViewById(R.id.tv_item_doctor_info_category);
        TextView rightInfoTxt = (TextView) findViewById(R.id.txt_doctor_window);

        TextView doctorNameTxt = (TextView) findViewById(R.id.tv_item_doctor_info_doctor_name);
        TextView doctorTitleTxt = (TextView) findViewById(R.id.tv_item_doctor_info_doctor_name1);
        TextView clinicDateTxt = (TextView) findViewById(R.id.tv_item_doctor_info_date_and_week);
        TextView clinicTimeTxt = (TextView) findViewById(R.id.tv_item_doctor_info_time);
        TextView clinicTypeTxt = (TextView) findViewById(R.id.tv_item_doctor_info_type);
        TextView clinicFeeTxt = (TextView) findViewById(R.id.tv_item_doctor_info_fee);
        TextView doctorDutyTxt = (TextView) findViewById(R.id.tv_item_doctor_info_doctor_duty);

        // Reads doctorInfo directly, so it expects readExtras to have loaded the order_info extra.
        hosNameTxt.setText(doctorInfo.hospital_name);
        depNameTxt.setText(doctorInfo.department_name);

        findViewById(R.id.doctor_name_root).setVisibility(View.VISIBLE);
        // Type 2 is labelled 门诊 and shows its name in the second name view; any other type is
        // labelled 医生 and uses the first name view.
        if (doctorInfo.type == 2) {
            rightInfoTxt.setText("门诊");
            doctorNameTxt.setVisibility(View.GONE);
            doctorTitleTxt.setVisibility(View.VISIBLE);
            doctorTitleTxt.setText(doctorInfo.name);
        } else {
            rightInfoTxt.setText("医生");
            doctorNameTxt.setVisibility(View.VISIBLE);
            doctorTitleTxt.setVisibility(View.GONE);
            doctorNameTxt.setText(doctorInfo.name);
        }
        doctorDutyTxt.setText(doctorInfo.duty_name);
        // Date and weekday are joined by a space, and the fee gets the 元 suffix, e.g. a fee of 15
        // shows as 15元.
        clinicDateTxt.setText(doctorInfo.schedule_date + " " + doctorInfo.week);
        clinicTimeTxt.setText(doctorInfo.time);
        clinicTypeTxt.setText(doctorInfo.visit_level);
        clinicFeeTxt.setText(doctorInfo.fee + "元");
    }

    @Override
    public void onTick2(String second) {
        // Each tick shows the remaining seconds with an s suffix, e.g. 42 becomes 42s.
        countDownView.setText(second + "s");
    }

    @Override
    public void onFinish2() {
        // When the countdown ends the label becomes a clickable resend link; a click requests a
        // new code and makes the label unclickable again until the next finish.
        countDownView.setText("重新获取");
        countDownView.setClickable(true);
        countDownView.setTextColor(ContextCompat.getColor(this, R.color.tc5));
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentRouter.clickVerifyPhoneCxhq();
                StatService.trackCustomKVEvent(OrderedInformationActivity.this, "Jkyyyghverificationcodeagain", null);
                sendVerifyCode();
                countDownView.setClickable(false);
            }
        });
    }

    private void sendVerifyCode(){
        ReservationApi.getInstance().requestSms(new RequestCallback<String>(){
            @Override
            public void onStart(){
                super.onStart();
                UiUtils.showLoadingDialog(OrderedInformationActivity.this);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The first successful request builds the dialog, which starts its own countdown;
                // later ones reset the label colour, restart the 60-second countdown and reopen
                // the dialog if it was closed.
                if(null == verifyDialog) {
                    showVerifyDialog();
                } else{
                    countDownView.setTextColor(ContextCompat.getColor(OrderedInformationActivity.this, R.color.tc3));
                    countDown.startCountdown(60, OrderedInformationActivity.this);
                    if(!verifyDialog.isShowing()){
                        verifyDialog.show();
                    }
                }
            }

            @Override
            public void onFinish(){
                super.onFinish();
                UiUtils.dismissLoadingDialog(OrderedInformationActivity.this);
            }
        });
    }

    //验证码弹出框
    private void showVerifyDialog(){
        //埋点
        AppointmentRouter.openVerifyPhonePopup();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated only once, because verifyDialog is non-null after this method and
        // sendVerifyCode then reuses it.
        View dialogView = inflater.inflate(R.layout.layout_confirm_verify, null);
        verifyDialog = UiUtils.showFullWidthDialog(this, dialogView);
        TextView phoneNumberTxt = (TextView)dialogView.findViewById(R.id.tv_confirm_verify_phone_num);
        countDownView = (TextView)dialogView.findViewById(R.id.btn_verify_code_countDown);
        TextView titleTxt = (TextView)dialogView.findViewById(R.id.tv_confirm_title);
        final EditText verifyCodeEdt = (EditText)dialogView.findViewById(R.id.edit_verify_code);
        Button cancelBtn = (Button)dialogView.findViewById(R.id.btn_confirm_left);
        final Button okBtn = (Button)dialogView.findViewById(R.id.btn_confirm_right);
        // The message shows the logged-in user's mobile, the same number later sent for
        // verification.
        phoneNumberTxt.setText("验证码已发送至 " + UserManager.getInstance().getCurrentUser().mobile);
        countDown.startCountdown(60,this);
        verifyCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is enabled only at exactly six characters; five or seven characters keep it
                // disabled and in the tc3 colour.
                if(s.length() == 6){
                    okBtn.setEnabled(true);
                    okBtn.setTextColor(ContextCompat.getColor(OrderedInformationActivity.this, R.color.tc5));
                } else {
                    okBtn.setEnabled(false);
                    okBtn.setTextColor(ContextCompat.getColor(OrderedInformationActivity.this, R.color.tc3));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleTxt.setText("验证手机号");
        cancelBtn.setText(getString(R.string.cancel));
        okBtn.setText(getString(R.string.ok));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field runs the watcher, which disables OK again before the dialog
                // is next shown.
                verifyDialog.dismiss();
                verifyCodeEdt.setText("");
                //埋点
                StatService.trackCustomKVEvent(OrderedInformationActivity.this, "Jkyyyghverificationcodecancel", null);
                AppointmentRouter.clickVerifyPhoneQx();
            }
        });
        okBtn.setEnabled(false);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //埋点
                StatService.trackCustomKVEvent(OrderedInformationActivity.this, "Jkyyyghverificationcodesure", null);
                // The code is sent for verification before the dialog closes; clearing the field
                // afterwards disables OK for the next opening.
                verifyCode(UserManager.getInstance().getCurrentUser().mobile, verifyCodeEdt.getText().toString());
                verifyDialog.dismiss();
                verifyCodeEdt.setText("");
                AppointmentRouter.clickVerifyPhoneTj();
            }
        });
        verifyDialog.show();
    }

    //验证验证码
    private void verifyCode(final String mobileNumber,final String code){
        // The loading dialog shown here is dismissed on error; on success it stays up while
        // createAppointment runs, and that request's finish callback removes it, which is why
        // onFinish here leaves it alone.
        ReservationApi.getInstance().checkVerifyCode(mobileNumber, code, new RequestCallback<String>(){
            @Override
            public void onStart(){
                super.onStart();
                UiUtils.showLoadingDialog(OrderedInformationActivity.this);
            }

            @Override
            public void onError(Exception e){
                super.onError(e);

                UiUtils.dismissLoadingDialog(OrderedInformationActivity.this);
            }

            @Override
            public void onSuccess(String s){
                super.onSuccess(s);
                createAppointment(code);
            }

            @Override
            public void onFinish(){
                super.onFinish();

            }
        });
    }

    //创建预约
    private void createAppointment(String verifyCode) {
        // Sends the checked code, the slot's schedule id, the contact id and the doctor type as
        // text; contactEntity is non-null here only because the submit click requires a name that
        // refreshContactName sets from it.
        ReservationApi.getInstance().submitOrder(verifyCode, doctorInfo.schedule_id,
                contactEntity.id, String.valueOf(doctorInfo.type), new RequestCallback<AppointmentVO>() {
                    @Override
                    public void onSuccess(AppointmentVO appointmentVO) {
                        super.onSuccess(appointmentVO);

                        // Success passes the appointment to the result page and failure passes the
                        // error message; both post a RegistrationEvent.
                        startActivity(buildResultIntent().putExtra("result", appointmentVO));
                        de.greenrobot.event.EventBus.getDefault().post(new RegistrationEvent());
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        startActivity(buildResultIntent().putExtra("extra_fail_msg", e.getMessage()));
                        de.greenrobot.event.EventBus.getDefault().post(new RegistrationEvent());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiUtils.dismissLoadingDialog(OrderedInformationActivity.this);
                    }
                });
    }

    private Intent buildResultIntent() {
        // Each result intent carries the three codes read from the launch extras.
        Intent intent = new Intent(this, AppointmentResultActivity.class);
        intent.putExtra("hos_dept_code", hosDeptCode);
        intent.putExtra("hos_org_code", hosOrgCode);
        intent.putExtra("doctor_org_code", doctorOrgCode);
        return intent;
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Resets the send flag and cancels the countdown timer when this page goes away, so the
        // state set here does not stay on the object returned by getInstance.
        countDown.sendable = true;
        if(null != countDown.countDownTimer){
            countDown.countDownTimer.cancel();
        }
        if(null != verifyDialog && verifyDialog.isShowing()){
            verifyDialog.dismiss();
        }
        // Records the leave-page tracking on every destroy, whatever the way the page was left.
        AppointmentRouter.clickFh(PageRouter.PageIds.confirmPage);
        StatService.trackCustomKVEvent(this,"Jkyyyghregistsurereturnkey", null);
    }

    public void onEvent(ContactAddSuccessEvent event) {
        // Only events with needModify set replace the contact; the add screen clears that flag
        // when it was opened with need_show_tip, so a patient added from a non-empty list does not
        // replace the current choice.
        if (event.needModify) {
            contactEntity = event.contactEntity;
            refreshContactName();
        }
    }
}
