/*
 * Height question step. It builds a 120 to 230 cm wheel and preselects a gender-dependent default
 * or the stored height. On Next it writes the chosen value into RiskActivity.assessment.height and
 * posts step 3 to the activity's handler. Unlike the age step, onComplete rebuilds both the list
 * and the wheel, so the preselection follows any gender or height set since the view was made.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.patient.R;

import java.util.ArrayList;

public class RiskQuestionPage04 extends BaseFragment implements View.OnClickListener, RiskStepCallback {

    public static String unit = "cm";
    private TextView title;
    private LinearLayout wheelLayout;
    private OptionPicker picker;
    private ArrayList<String> items;
    private String selectedUnit;
    private String selectedValue;
    private int selectedIndex;
    private TextView nextButton;

    @Override
    protected View createView(LayoutInflater inflate, Bundle savedInstanceState) {
        return inflate.inflate(R.layout.risk2_fragment2, null, false);
    }

    @Override
    protected void initViews() {
        title = (TextView) findView(R.id.tv_title);
        wheelLayout = (LinearLayout) findView(R.id.ll_wheel_view);
        nextButton = (TextView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initHeightData();
        setupWheel();
    }

    /**
     * The defaults are indices into the 111 items: 50 is 170 cm when gender is "1", and 38 is 158
     * cm otherwise. A stored height overrides them as height minus 120, so "175" gives index 55.
     * The stored value is expected to be a whole number from 120 to 230, since parseInt throws on
     * anything else.
     */
    private void initHeightData() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<String>();
        }
        selectedUnit = unit;
        for (int i = 120; i <= 230; i++) {
            items.add(i + "");
        }
        if ("1".equals(RiskActivity.assessment.gender)) {
            selectedIndex = 50;
        } else {
            selectedIndex = 38;
        }
        if (!TextUtils.isEmpty(RiskActivity.assessment.height)) {
            selectedIndex = Integer.parseInt(RiskActivity.assessment.height) - 120;
        }
    }

    private void setupWheel() {
        // Clears the container first, because onComplete calls this again and each call builds a
        // new picker instance.
        wheelLayout.removeAllViews();
        picker = new OptionPicker<String>(activity);
        picker.attachTo(wheelLayout);
        picker.setItems(items);
        picker.setCyclic(true);
        picker.setDividerColor(R.color.bc2);
        picker.setTextColor(R.color.tc5);
        picker.setLineSpacingMultiplier(2.5f);
        picker.setSelectedIndex(selectedIndex);
        picker.setLabel(selectedUnit);
        picker.setScrollable(false);

        picker.attachTo(wheelLayout);
        title.setText(((RiskActivity) activity).getStepTitle(3));
    }

    @Override
    public void onComplete() {
        // Runs only once the view exists, since it touches the title and the wheel container found
        // in initViews.
        if (rootView != null) {
            title.setText(((RiskActivity) activity).getStepTitle(3));
            initHeightData();
            setupWheel();
        }
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // Step number 3, matching the getStepTitle call on this page.
        msg.obj = 3;
        switch (v.getId()) {
            case R.id.tv_next:
                bindWheelListener();
                // Records whatever the wheel listener last stored in selectedValue; the listener
                // is attached to the current picker just above.
                RiskActivity.assessment.height = selectedValue;
                ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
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
