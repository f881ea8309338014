/*
 * Final step of adding a relative who has no existing account: the user picks a birth date on a
 * wheel picker and the FamilyAddBody collected so far is submitted. On success the returned member
 * id is stored in the body and the confirm screen opens in its start mode. A FamilyUpdateEvent is
 * then posted so the earlier screens of the flow close.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.DatePicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.FamilyAddBody;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * 添加亲情账户最后提交信息页面
 */
public class FamilyDateActivity extends BaseActivity {
    private LinearLayout dateContainer;
    private Button enterButton;

    private DatePicker wheelView;

    private FamilyAddBody body;

    /**
     * The pattern pads month and day to two digits, so the fifth day of the third month is written
     * with -03-05.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extra = getIntent().getExtras();
        // The body built by FamilyAddActivity is required; without it the page finishes.
        if (extra != null && extra.containsKey("extra_relation")) {

            body = (FamilyAddBody) extra.getSerializable("extra_relation");
            extra.remove("extra_relation");
        }

        if(body == null) {
            finish();
        }
    }

    @Override
    protected void initLayout() {
        titleBar.setTitle("出生年月日");
        setContentView(R.layout.activity_family_date);

        dateContainer = (LinearLayout) findViewById(R.id.ll_date);
        enterButton = (Button) findViewById(R.id.btn_enter);

        wheelView = new DatePicker(this, DatePicker.DatePickerType.YEAR_MONTH_DAY);

        // 可选范围：120 年前到今天
        Calendar minCalendar = Calendar.getInstance();
        Date min = new Date();
        // Date.getYear counts from 1900, so subtracting 120 moves the same month, day and time
        // back 120 years.
        min.setYear(min.getYear() - 120);
        minCalendar.setTime(min);

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTime(new Date(System.currentTimeMillis()));

        wheelView.setRange(minCalendar, maxCalendar);
        Date defaultDate = new Date();
        // The wheel opens 50 years back on the same month and day.
        defaultDate.setYear(defaultDate.getYear() - 50);
        wheelView.setSelectedDate(defaultDate);
        wheelView.setCyclic(false);
        wheelView.attachTo(dateContainer);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMember();
            }
        });
    }

    private void submitMember() {
        try {
            Date d = wheelView.getSelectedDate();
            // Stores the picked date as yyyy-MM-dd in the body before it is sent.
            body.birthDate = dateFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        FamilyApi.getInstance().addMember(body, new RequestCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                enterButton.setEnabled(false);
                UiUtils.showLoadingDialog(FamilyDateActivity.this);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response != null) {
                    // The memberId lets the confirm screen's start button switch to this member,
                    // and because the intent has no extra_is_jky that screen shows the start
                    // button rather than the send buttons.
                    body.member_id = (String)response.get("memberId");
                    startActivity(new Intent(FamilyDateActivity.this, FamilyMemberConformActivity.class).putExtra("extra_relation", body));

                    // FamilyAddActivity and FamilyRoleActivity finish on this event through their
                    // onEvent handlers.
                    EventBus.getDefault().post(new FamilyUpdateEvent(true));

                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Disabled since onStart, the button comes back only when the call did not
                // succeed, so a successful submit cannot be sent twice.
                enterButton.setEnabled(!success);
                UiUtils.dismissLoadingDialog(FamilyDateActivity.this);
            }
        });
    }

    public void onEvent(FamilyUpdateEvent event) {
        finish();
    }
}
