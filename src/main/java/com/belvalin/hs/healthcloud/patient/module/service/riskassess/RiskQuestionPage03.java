/*
 * Age question step of the risk assessment. It builds a wheel of ages 18 to 120 and preselects
 * either the stored age or 50. On Next it writes the chosen value into the shared
 * RiskActivity.assessment and posts step number 2 to the activity's handler. initData runs
 * initAgeData before setupWheel because the wheel is fed the items list and the selectedIndex that
 * step fills in; onComplete only refreshes the step title.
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

public class RiskQuestionPage03 extends BaseFragment implements View.OnClickListener, RiskStepCallback {

    /**
     * Label shown beside the wheel values; initAgeData copies it into selectedUnit each time the
     * list is rebuilt.
     */
    public static String unit = "岁";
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
        initAgeData();
        setupWheel();
    }

    /**
     * Reuses the list when one already exists, so rebuilding never leaves duplicate entries. The
     * stored age is used only when it is non-empty and isOneself is "1". The index is the age
     * minus the first value 18, so age "30" gives index 12, the item "30". Otherwise index 32 is
     * chosen when the loop reaches 50. A stored age that is not a whole number makes parseInt
     * throw.
     */
    private void initAgeData() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<String>();
        }
        selectedUnit = unit;
        for (int i = 18; i <= 120; i++) {
            if (!TextUtils.isEmpty(RiskActivity.assessment.age) && "1".equals(RiskActivity.assessment.isOneself)) {
                selectedIndex = Integer.parseInt(RiskActivity.assessment.age) - 18;
            } else {
                if (i == 50) {
                    selectedIndex = i - 18;
                }
            }
            items.add(i + "");
        }
    }

    private void setupWheel() {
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
        title.setText(((RiskActivity) activity).getStepTitle(2));
    }

    @Override
    public void onComplete() {
        // rootView is null until the view has been created, so the title is touched only after
        // that.
        if (rootView != null) {
            title.setText(((RiskActivity) activity).getStepTitle(2));
        }
    }

    @Override
    public void onClick(View v) {
        // msg.obj carries step number 2, the same number this page passes to getStepTitle.
        Message msg = new Message();
        msg.obj = 2;
        switch (v.getId()) {
            case R.id.tv_next:
                // Attaches the listener to the current picker; selectedValue is written only from
                // that listener's onSelect, as the item at the chosen index.
                bindWheelListener();
                RiskActivity.assessment.age = selectedValue;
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
