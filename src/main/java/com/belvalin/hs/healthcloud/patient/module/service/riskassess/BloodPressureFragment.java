/*
 * Blood pressure question screen with two wheel pickers, one for systolic and one for diastolic
 * values, plus a not-sure option. initData(Bundle) builds the value lists and then the pickers,
 * which need the wheel layouts that initView assigns. Picked values reach sbpValue and dbpValue
 * only through the listeners installed by bindWheelListeners, which onClick calls on the
 * description and next clicks. Next stores either "0" or "sbp/dbp" in
 * RiskActivity.assessment.pressure and posts a message tagged 14 to the activity's handler.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.IntentUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;

public class BloodPressureFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Static, so it is shared by every instance; it is copied into unitLabel when initData runs,
     * so a change affects only pickers built afterwards.
     */
    public static String unit = "mmHg";
    private String bloodPressure;
    private LinearLayout pressureLayout;
    private TextView titleText;
    private LinearLayout everydayLayout;
    private OptionPicker<String> sbpWheel;
    private LinearLayout sbpWheelLayout;
    private OptionPicker<String> dbpWheel;
    private LinearLayout dbpWheelLayout;
    private LinearLayout unclearLayout;
    private RadioButton unclearRadio;
    private TextView nextText;
    private TextView bmiText;
    private View divider1;
    private View divider2;
    private LinearLayout oneWeekLayout;
    private TextView sbpText;
    private TextView dbpText;
    /**
     * Picked values as strings, such as "120"; only the wheel listeners assign them.
     */
    private String sbpValue;
    private String dbpValue;
    private ArrayList<ArrayList<String>> dbpValues;
    private ArrayList<String> systolicLabels;
    private ArrayList<ArrayList<String>> sbpValues;
    private ArrayList<String> diastolicLabels;
    private String unitLabel;
    private int defaultSbp;
    private int defaultDbp;

    /**
     * Builds one-column lists in which position i holds the text of 60 + i for systolic (60 to
     * 250, 191 entries) and 30 + i for diastolic (30 to 180, 151 entries). Existing outer lists
     * are cleared, not replaced, so calling this again does not add a second column.
     */
    private void initData() {
        unitLabel = unit;
        systolicLabels = new ArrayList<String>();
        systolicLabels.add("收缩压");
        diastolicLabels = new ArrayList<String>();
        diastolicLabels.add("舒张压");
        if (sbpValues != null) {
            sbpValues.clear();
        } else {
            sbpValues = new ArrayList<ArrayList<String>>();
        }
        ArrayList<String> systolicValue = new ArrayList<String>();
        for (int i = 60; i <= 250; i++) {
            systolicValue.add(i + "");
        }
        sbpValues.add(systolicValue);

        if (dbpValues != null) {
            dbpValues.clear();
        } else {
            dbpValues = new ArrayList<ArrayList<String>>();
        }
        ArrayList<String> diastolicValue = new ArrayList<String>();
        for (int i = 30; i <= 180; i++) {
            diastolicValue.add(i + "");
        }
        dbpValues.add(diastolicValue);
        // Passed as the second argument of setSelection. Read as positions in the lists above, 60
        // is systolic "120" and 50 is diastolic "80".
        defaultSbp = 60;
        defaultDbp = 50;
    }

    /**
     * Precondition: sbpWheelLayout and dbpWheelLayout must already be assigned by initView, and
     * initData must have filled the label and value lists. Both pickers get the same styling:
     * non-cyclic, five visible items, unit label shown.
     */
    private void setupWheels() {
        sbpWheelLayout.removeAllViews();
        sbpWheel = new OptionPicker<String>(activity);
        dbpWheel = new OptionPicker<String>(activity);
        sbpWheel.attachTo(sbpWheelLayout);
        sbpWheel.setPicker(systolicLabels, sbpValues, false);
        sbpWheel.setSelection(0, defaultSbp);
        sbpWheel.setLabels(null, unitLabel);
        sbpWheel.setCyclic(false);
        sbpWheel.setVisibleItemCount(5);
        sbpWheel.setLabelVisible(true);
        sbpWheel.setBackgroundRes(R.color.bc2);
        sbpWheel.setTextColorRes(0, R.color.tc5);
        sbpWheel.setTextSize(true, 16);
        sbpWheel.setLineSpacingMultiplier(2.5f);
        sbpWheel.attachTo(sbpWheelLayout);

        dbpWheel.attachTo(dbpWheelLayout);
        dbpWheel.setPicker(diastolicLabels, dbpValues, false);
        dbpWheel.setSelection(0, defaultDbp);
        dbpWheel.setLabels(null, unitLabel);
        dbpWheel.setCyclic(false);
        dbpWheel.setVisibleItemCount(5);
        dbpWheel.setLabelVisible(true);
        dbpWheel.setTextSize(true, 16);
        dbpWheel.setTextColorRes(0, R.color.tc5);
        dbpWheel.setBackgroundRes(R.color.bc2);
        dbpWheel.setLineSpacingMultiplier(2.5f);
        dbpWheel.attachTo(dbpWheelLayout);
    }

    /**
     * Each call installs new listener objects on both pickers. Each listener maps index1 back
     * through the single value column, for example index1 = 60 on the systolic wheel gives "120".
     * It then rebuilds bloodPressure from whatever the other wheel last reported.
     */
    private void bindWheelListeners() {
        sbpWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int wheel, int index1, int index2) {
                sbpValue = sbpValues.get(0).get(index1);
                bloodPressure = sbpValue + "/" + dbpValue;
            }
        });

        dbpWheel.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelected(int wheel, int index1, int index2) {
                dbpValue = dbpValues.get(0).get(index1);
                bloodPressure = sbpValue + "/" + dbpValue;
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment14, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters: the lists must exist before setupWheels hands them to the pickers.
        initData();
        setupWheels();
    }

    @Override
    protected void initView() {
        pressureLayout = (LinearLayout) findView(R.id.ll_press);
        bmiText = (TextView) findView(R.id.txt_bmi);
        titleText = (TextView) findView(R.id.tv_title);
        everydayLayout = (LinearLayout) findView(R.id.rl_everyday);
        sbpText = (TextView) findView(R.id.txt_sbp);
        sbpWheelLayout = (LinearLayout) findView(R.id.ll_sbp_wheel);
        divider1 = (View) findView(R.id.line1);
        oneWeekLayout = (LinearLayout) findView(R.id.rl_oneweek);
        dbpText = (TextView) findView(R.id.txt_dbp);
        dbpWheelLayout = (LinearLayout) findView(R.id.ll_dpb_wheel);
        divider2 = (View) findView(R.id.line2);
        unclearLayout = (LinearLayout) findView(R.id.ll_unclear);
        unclearRadio = (RadioButton) findView(R.id.rg_unclear);
        nextText = (TextView) findView(R.id.tv_next);
        titleText.setText(((RiskActivity)activity).getStepTitle(14));
        pressureLayout.setOnClickListener(this);
        unclearLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // 14 is this step's number, matching the getStepTitle call in initView.
        msg.obj = 14;
        switch (v.getId()) {
            case R.id.ll_press:
                bindWheelListeners();
                // Records a custom analytics event, then opens a description page with the current
                // values joined by a slash as a query parameter.
                StatService.trackCustomKVEvent(activity, "JkyServiceFifteenthQuestionsIntroductionToTheEntranceOfBloodPressure", null);
                IntentUtils.openUrl(activity, "https://app.example/assess/bloodpressuredesc?data="+sbpValue + "/" + dbpValue);
                break;
            case R.id.ll_unclear:
                // Flips the not-sure radio, then passes the inverse of its new state as the second
                // argument to both pickers, so the wheels follow it.
                unclearRadio.setChecked(!unclearRadio.isChecked());
                sbpWheel.setWheelEnabled(false, !unclearRadio.isChecked());
                dbpWheel.setWheelEnabled(false, !unclearRadio.isChecked());
                break;
            case R.id.tv_next:
                bindWheelListeners();
                // Not sure is stored as "0". Otherwise the two wheel values are joined, for
                // example "120/80", and the message is sent in both cases.
                if (unclearRadio.isChecked()) {
                    RiskActivity.assessment.pressure = "0";
                } else {
                    RiskActivity.assessment.pressure = sbpValue + "/" + dbpValue;
                }
                ((RiskActivity)activity).handler.sendMessageDelayed(msg, 0);
                break;
        }
    }
}
