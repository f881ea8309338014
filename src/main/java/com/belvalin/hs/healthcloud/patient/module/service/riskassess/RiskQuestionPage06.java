/*
 * Waist question step with an "unclear" option. It builds a 50 to 150 cm wheel, preselects a
 * default or stored waist, and lets the user mark the value as unknown, which disables the wheel.
 * On Next it writes either an empty string or the selected value into assessment.waist and posts
 * step 5 to the activity's handler. onComplete rebuilds the list and the wheel as initData does
 * but does not bind the wheel listener; the Next handler binds it instead.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;

public class RiskQuestionPage06 extends BaseFragment implements View.OnClickListener, RiskStepCallback {

    public static String unit = "cm";
    private TextView title;
    private LinearLayout wheelLayout;
    private LinearLayout unclearLayout;
    private RadioButton unclearRadio;
    private OptionPicker picker;
    private ArrayList<String> items;
    private String selectedUnit;
    private String selectedValue;
    private TextView nextButton;
    /**
     * Index into items to preselect, derived from gender or from the stored waist.
     */
    private int defaultIndex;

    @Override
    protected View createView(LayoutInflater inflate, Bundle savedInstanceState) {
        return inflate.inflate(R.layout.risk2_fragment2, null, false);
    }

    @Override
    protected void initViews() {
        title = (TextView) findView(R.id.tv_title);
        wheelLayout = (LinearLayout) findView(R.id.ll_wheel_view);
        unclearLayout = (LinearLayout) findView(R.id.ll_unclear);
        // The shared layout keeps this row hidden by default, so only this step shows it and
        // listens for taps on it.
        unclearLayout.setVisibility(View.VISIBLE);
        unclearLayout.setOnClickListener(this);
        unclearRadio = (RadioButton) findView(R.id.rg_unclear);
        nextButton = (TextView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initWaistData();
        setupWheel();
        bindWheelListener();
    }

    private void initWaistData() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<String>();
        }
        selectedUnit = unit;
        for (int i = 50; i <= 150; i++) {
            items.add(i + "");
        }
        // These give 50 + 35 = 85 cm for gender "1" and 50 + 25 = 75 cm otherwise.
        if ("1".equals(RiskActivity.assessment.gender)) {
            defaultIndex = 35;
        } else {
            defaultIndex = 25;
        }

        // A stored waist overrides the default after float parsing and truncation, so "80.0" gives
        // index 30. An empty stored waist, which Next writes when unclear is checked, keeps the
        // gender default.
        if (!TextUtils.isEmpty(RiskActivity.assessment.waist)) {
            defaultIndex = (int) (Float.parseFloat(RiskActivity.assessment.waist) - 50);
        }
    }

    private void setupWheel() {
        // Removes the previous picker, since each call creates a new instance and onComplete calls
        // this again.
        wheelLayout.removeAllViews();
        picker = new OptionPicker<String>(activity);
        picker.attachTo(wheelLayout);
        picker.setItems(items);
        picker.setSelectedIndex(defaultIndex);
        picker.setLabel(selectedUnit);
        picker.setCyclic(true);
        picker.setDividerColor(R.color.bc2);
        picker.setTextColor(R.color.tc5);
        picker.setLineSpacingMultiplier(2.5f);
        picker.setScrollable(false);

        picker.attachTo(wheelLayout);
        title.setText(((RiskActivity) activity).getStepTitle(5));
    }

    @Override
    public void onComplete() {
        if (rootView != null) {
            title.setText(((RiskActivity) activity).getStepTitle(5));
            initWaistData();
            setupWheel();
        }
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.obj = 5;
        switch (v.getId()) {
            case R.id.tv_next:
                bindWheelListener();
                // When unclear is checked the empty string is stored whatever the wheel shows,
                // which is why a later visit falls back to the gender default.
                RiskActivity.assessment.waist = (unclearRadio.isChecked()) ? "" : selectedValue;
                ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                break;
            case R.id.ll_unclear:
                // The row click toggles the radio, so it acts as an on/off switch rather than part
                // of a radio group.
                unclearRadio.setChecked(!unclearRadio.isChecked());
                // the wheel is disabled while the waist size is marked as unknown
                picker.setEnabled(unclearRadio.isChecked() ? false : true);
                break;
            default:
                break;
        }
    }

    private void bindWheelListener() {
        picker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
            @Override
            public void onSelect(int index, int offsetIndex, int firstVisibleItemIndex) {
                selectedValue = items.get(index);
            }
        });
    }

}
