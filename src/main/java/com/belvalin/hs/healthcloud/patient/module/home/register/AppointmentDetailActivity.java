/*
 * Shows one appointment order and lets the user cancel it or resend its SMS. initView binds the
 * widgets first. initData then gets the appointment from a parcelled AppointmentVO in the intent,
 * or fetches it by order id through ReservationApi. Either way fillViews renders it and it is kept
 * in the appointment field, whose id the cancel and resend calls later read. A successful cancel
 * posts MyAppointChangeEvent, and this screen's handler refetches the detail so the shown status
 * updates. A successful resend starts a two-minute countdown that keeps the resend link disabled,
 * and onDestroy cancels that timer.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.net.ResponseCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.AppointmentVO;
import com.belvalin.hs.healthcloud.patient.entity.event.MyAppointChangeEvent;

public class AppointmentDetailActivity extends BaseActivity implements View.OnClickListener {


    private TextView stateText;
    private Button cancelButton;
    private TextView hospitalNameText;
    private TextView departmentText;
    private TextView doctorNameText;
    private TextView outpatientDoctorText;
    private TextView dutyText;
    private TextView dateWeekText;
    private TextView timeText;
    private TextView visitLevelText;
    private TextView feeText;
    private TextView patientNameText;
    private TextView idCardText;
    private TextView mobileText;
    private TextView orderIdText;
    private TextView cancelTimeText;
    private TextView userNameText;
    private TextView userPhoneText;
    private ReservationApi appointmentService;
    /**
     * Id passed to getOrderDetail; it comes from the string extra or is copied from a parcelled
     * appointment's id.
     */
    private String orderId;
    private LinearLayout statusLayout;
    private View statusLine;
    private LinearLayout cancelTimeLayout;
    /**
     * Last appointment rendered; cancelAppointment and resendSms read its id, so it has to be set
     * before either runs.
     */
    private AppointmentVO appointment;
    private TextView resendSmsText;
    /**
     * Kept so onDestroy can stop a countdown that is still running.
     */
    private CountDownTimer countDownTimer;
    private LinearLayout noticeLayout;

    /**
     * Maps a status code to its label: "1" awaiting visit, "2" visit completed, "3" cancelled by
     * user, "4" no-show, and any other code falls back to cancelled by system. The status must not
     * be null, because a switch on a null String throws NullPointerException.
     */
    public static String getStatusText(String status) {
        String content = "系统取消";
        switch (status) {
            case "1":
                content = "待就诊";
                break;
            case "2":
                content = "就诊成功";
                break;
            case "3":
                content = "用户取消";
                break;
            case "4":
                content = "爽约";
                break;

        }
        return content;
    }

    /**
     * Only status "1" gets colour tc5, and every other code keeps tc4; the same non-null
     * precondition as getStatusText applies.
     */
    public static int getStatusColor(String status) {
        int color = R.color.tc4;
        switch (status) {
            case "1":
                color = R.color.tc5;
                break;

        }
        return color;
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        appointmentService = ReservationApi.getInstance();
        Bundle bundle = getIntent().getExtras();
        // Without this extra nothing is loaded, and the bound views stay as the layout defines
        // them.
        if (bundle != null && bundle.containsKey("key_orderId")) {
            // The extra holds either an order id or the whole appointment.
            orderId = bundle.getString("key_orderId");
            // Bundle.getString returns null when the value under the key is not a String. A
            // parcelled appointment, as AppointmentResultActivity sends, therefore lands in this
            // branch and is rendered without a network call.
            if (TextUtils.isEmpty(orderId)) {
                AppointmentVO order = bundle.getParcelable("key_orderId");
                if (order != null) {
                    this.appointment = order;
                    // The id is copied so that a later loadDetail from onEvent can refetch this
                    // order.
                    orderId = appointment.id;
                    fillViews(order);
                } else {
                    // The extra holds neither an id nor an appointment, so an invalid-order
                    // message is shown and the screen closes.
                    UiUtils.showToast(this, "订单号不正确");
                    finish();
                }
            } else {
                // A string id means the detail has to be fetched, and the views stay unfilled
                // until the response arrives.
                loadDetail();
            }
            bundle.remove("key_orderId");
        }

    }

    /**
     * Writes every field of the appointment into the widgets cached by bindViews, so bindViews has
     * to run first. It runs again on each reload, which rewrites all texts, visibilities and the
     * cancel listener from the new data.
     */
    private void fillViews(AppointmentVO appointment) {
        // statusLayout is looked up here rather than in bindViews, so it is only non-null once an
        // appointment has been rendered.
        statusLayout = (LinearLayout) findViewById(R.id.order_status);
        hospitalNameText.setText(appointment.hospital_name);
        departmentText.setText(appointment.department_name);

        findViewById(R.id.doctor_name_root).setVisibility(View.VISIBLE);
        // Type "2" labels the row as an outpatient window and puts the name in the second text
        // view. Any other type, null included, labels it as a doctor, because "2".equals(null) is
        // false.
        if ("2".equals(appointment.type)) {//门诊
            ((TextView) findViewById(R.id.txt_doctor_window)).setText("门诊");
            this.outpatientDoctorText.setVisibility(View.VISIBLE);
            this.doctorNameText.setVisibility(View.GONE);
            this.outpatientDoctorText.setText(appointment.doctor_name);
        } else {
            ((TextView) findViewById(R.id.txt_doctor_window)).setText("医生");
            this.outpatientDoctorText.setVisibility(View.GONE);
            this.doctorNameText.setVisibility(View.VISIBLE);
            this.doctorNameText.setText(appointment.doctor_name);
        }

        dutyText.setText(appointment.duty_name);
        dateWeekText.setText(appointment.schedule_date + " " + appointment.week);
        timeText.setText(appointment.time);
        visitLevelText.setText(appointment.visit_level);
        // The yuan suffix is appended as text; for example, a fee of 15 reads "15元".
        feeText.setText(appointment.fee + "元");
        patientNameText.setText(appointment.patient_name);
        idCardText.setText(appointment.patient_idcard);
        mobileText.setText(appointment.patient_mobile);
        orderIdText.setText(appointment.order_id);

        stateText.setText("订单状态： " + getStatusText(appointment.status));


        // The cancel button only gets its listener here, after the appointment field is set, so it
        // cannot send a cancel before an appointment is known.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });


        // Cancellability comes from the server's can_cancel flag, and the button is hidden
        // whenever it is false.
        if (appointment.can_cancel) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // Status "1" (awaiting visit) gets the highlighted style and shows the notice block. Every
        // other status, empty included, is greyed and hides it. The cancel-time block is hidden in
        // both cases.
        if (!TextUtils.isEmpty(appointment.status) && appointment.status.equals("1")) {
            statusLayout.setBackgroundResource(R.drawable.shape_order_status);
            statusLine.setBackgroundColor(ContextCompat.getColor(this, R.color.stc1));
            stateText.setTextColor(ContextCompat.getColor(this, R.color.stc1));
            cancelTimeLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            statusLine.setBackgroundColor(ContextCompat.getColor(this, R.color.dc1));
            statusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bc3));
            stateText.setTextColor(ContextCompat.getColor(this, R.color.tc3));
            cancelTimeLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
        }

        userNameText.setText(appointment.user_name);
        userPhoneText.setText(appointment.user_mobile);

        // The resend link appears only when the order's can_send_msg flag allows another message.
        if (appointment.can_send_msg) {
            resendSmsText.setVisibility(View.VISIBLE);
        } else {
            resendSmsText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the order by orderId and renders it on success. A null response leaves the previous
     * appointment and views as they were. ResponseCallback receives this activity for its own
     * handling.
     */
    private void loadDetail() {
        appointmentService.getOrderDetail(orderId, new ResponseCallback<AppointmentVO>(this) {

            @Override
            public void onSuccess(AppointmentVO response) {
                super.onSuccess(response);
                if (response != null) {
                    appointment = response;
                    fillViews(response);
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_detal);

        titleBar.setTitle("预约详情");
        // The layout has to be set before bindViews, or every findViewById would find nothing.
        bindViews();
    }

    /**
     * Caches the widget references that fillViews and the countdown write to; the resend link
     * sends its clicks to this activity's onClick.
     */
    protected void bindViews() {
        stateText = (TextView) findViewById(R.id.tv_appointment_state);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelTimeLayout = (LinearLayout) findViewById(R.id.cancel_time_root);
        hospitalNameText = (TextView) findViewById(R.id.appointment_hospital_name);
        departmentText = (TextView) findViewById(R.id.appointment_hospital_department);
        doctorNameText = (TextView) findViewById(R.id.appointment_doctor);
        outpatientDoctorText = (TextView) findViewById(R.id.appointment_doctor1);
        dateWeekText = (TextView) findViewById(R.id.tv_item_doctor_info_date_and_week);
        timeText = (TextView) findViewById(R.id.tv_item_doctor_info_time);
        visitLevelText = (TextView) findViewById(R.id.tv_item_doctor_info_type);
        feeText = (TextView) findViewById(R.id.tv_item_doctor_info_fee);
        patientNameText = (TextView) findViewById(R.id.appointment_person_name);
        idCardText = (TextView) findViewById(R.id.appointment_id_card);
        mobileText = (TextView) findViewById(R.id.appointment_mobile_number);
        dutyText = (TextView) findViewById(R.id.tv_item_doctor_info_doctor_duty);
        orderIdText = (TextView) findViewById(R.id.appointment_order_id);
        cancelTimeText = (TextView) findViewById(R.id.appointment_cancel_time);
        userNameText = (TextView) findViewById(R.id.appointment_name);
        userPhoneText = (TextView) findViewById(R.id.appointment_phone);
        resendSmsText = (TextView) findViewById(R.id.txt_msg_resent);
        resendSmsText.setOnClickListener(this);
        statusLine = findViewById(R.id.order_status_line);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
    }

    /**
     * Asks for confirmation before cancelling. Only the confirm button has an action: it logs an
     * analytics event and sends the cancel. The dismiss button passes null.
     */
    private void showCancelDialog() {
        UiUtils.showConfirmDialog(this, "", "是否取消本次预约", "立即取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(AppointmentDetailActivity.this, "Jkyyyghregistdetailcancelregist", null);
                cancelAppointment();

            }
        }, "暂不取消", null);
    }

    /**
     * Sends the cancel for the stored appointment, with a loading dialog from onStart to onFinish.
     * On success it posts MyAppointChangeEvent, which has a handler here and one in
     * AppointmentListActivity; both reload their data.
     */
    private void cancelAppointment() {
        appointmentService.cancelOrder(appointment.id, new RequestCallback<AppointmentVO>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(AppointmentDetailActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(AppointmentDetailActivity.this);
                // success is the callback's own outcome flag, read once the request has finished.
                if (success) {
                    de.greenrobot.event.EventBus.getDefault().post(new MyAppointChangeEvent());
                }
            }
        });
    }

    /**
     * Requests the appointment's SMS again under a loading dialog. Only a successful send starts
     * the countdown, so after a failure the link stays clickable.
     */
    private void resendSms() {
        appointmentService.sendMessage(appointment.id, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(AppointmentDetailActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(AppointmentDetailActivity.this);
                if (success) {
                    startCountDown();
                }

            }
        });
    }

    /**
     * Disables and greys the resend link for 120 000 ms and updates it every 1000 ms with the
     * whole seconds left. onFinish restores its label, colour and clickability.
     */
    private void startCountDown() {
        resendSmsText.setEnabled(false);
        resendSmsText.setTextColor(getResources().getColor(R.color.tc3));
        countDownTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; for example, 119 600 ms left shows "119s".
                resendSmsText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                resendSmsText.setEnabled(true);
                resendSmsText.setText("短信重发");
                resendSmsText.setTextColor(getResources().getColor(R.color.tc5));
            }
        }.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                showCancelDialog();
                break;
            case R.id.txt_msg_resent:
                resendSms();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
        StatService.trackCustomKVEvent(this, "Jkyyyghregistdetailreturnkey", null);
    }

    /**
     * Receives the change event posted after a successful cancel and refetches by orderId, so
     * status, buttons and colours match the new state.
     */
    public void onEvent(MyAppointChangeEvent event) {
        loadDetail();
    }
}
