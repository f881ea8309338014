/*
 * Three-option, single-choice question screen for step 16 of the risk assessment, hosted by
 * RiskActivity. initView wires the three option rows and the next button and preselects option 2.
 * Each row click moves the highlight through selectOption and sets exactly one radio button. Next
 * saves the answer as "1", "2" or "3" in RiskActivity.assessment.isDyslipidemia and posts a
 * message whose obj is 16 to the activity's handler.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;

public class DyslipidemiaFragment extends BaseFragment implements View.OnClickListener{
    private TextView titleText;
    private RelativeLayout option1Layout;
    private TextView option1Text;
    private RadioButton option1Radio;
    private RelativeLayout option2Layout;
    private TextView nextText;
    private TextView option2Text;
    private RadioButton option2Radio;
    private RelativeLayout option3Layout;
    private TextView option3Text;
    private RadioButton option3Radio;

    /**
     * Highlights exactly one of the three rows for index 1 to 3, clearing the other two; any other
     * index changes nothing. Radio buttons are set separately by onClick.
     */
    private void selectOption(int index) {
        switch (index) {
            case 1:
                option1Layout.setSelected(true);
                option2Layout.setSelected(false);
                option3Layout.setSelected(false);
                break;
            case 2:
                option1Layout.setSelected(false);
                option2Layout.setSelected(true);
                option3Layout.setSelected(false);
                break;
            case 3:
                option1Layout.setSelected(false);
                option2Layout.setSelected(false);
                option3Layout.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment16, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        titleText = (TextView) findView(R.id.tv_title);
        option1Layout = (RelativeLayout) findView(R.id.rl_option1);
        option1Text = (TextView) findView(R.id.tv_option1);
        option1Radio = (RadioButton) findView(R.id.rb_option1);
        option2Layout = (RelativeLayout) findView(R.id.rl_option2);
        option2Text = (TextView) findView(R.id.tv_option2);
        option2Radio = (RadioButton) findView(R.id.rb_option2);
        option3Layout = (RelativeLayout) findView(R.id.rl_option3);
        option3Text = (TextView) findView(R.id.tv_option3);
        option3Radio = (RadioButton) findView(R.id.rb_option3);
        nextText = (TextView) findView(R.id.tv_next);
        // The cast requires a RiskActivity host; 16 must match msg.obj in onClick.
        titleText.setText(((RiskActivity)activity).getStepTitle(16));
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // Option 2 starts checked and highlighted, so pressing next without tapping a row stores
        // "2".
        option2Radio.setChecked(true);
        option2Layout.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // The message is created on every click but sent only from the next branch.
        msg.obj = 16;
        switch (v.getId()) {
            case R.id.rl_option1:
                selectOption(1);
                option1Radio.setChecked(true);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
                break;
            case R.id.rl_option2:
                selectOption(2);
                option1Radio.setChecked(false);
                option2Radio.setChecked(true);
                option3Radio.setChecked(false);
                break;
            case R.id.rl_option3:
                selectOption(3);
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(true);
                break;
            case R.id.tv_next:
                // The checks run in order 1, 2, 3 and each overwrites the last. If more than one
                // radio were checked, the highest wins; for example, 2 and 3 checked stores "3".
                if (option1Radio.isChecked() || option2Radio.isChecked() || option3Radio.isChecked()) {
                    if (option1Radio.isChecked()) {
                        RiskActivity.assessment.isDyslipidemia = "1";
                    }
                    if (option2Radio.isChecked()) {
                        RiskActivity.assessment.isDyslipidemia = "2";
                    }
                    if (option3Radio.isChecked()) {
                        RiskActivity.assessment.isDyslipidemia = "3";
                    }
                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    // No value is saved and no message is sent, so the user stays on this step.
                    UiUtils.showToast(activity, "请选择一项");
                }
                break;
            default:
                break;
        }
    }
}
