/*
 * Single-choice question on depression, shown as step 19, with three rows that each pair a layout,
 * a radio button and a label. Clicking a row marks its layout selected through selectOption and
 * checks only its radio. Next maps the checked radio to "1", "2" or "3" in assessment.isDepression
 * and posts step 19 to the activity's handler, or shows a prompt toast when none is checked. The
 * second option starts out checked and selected, and the title is set once in initViews because
 * this step has no onComplete refresh.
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

public class RiskQuestionPage20 extends BaseFragment implements View.OnClickListener {

    private TextView title;
    private RelativeLayout option1Layout;
    private RadioButton option1Radio;
    private TextView option1Label;

    private RelativeLayout option2Layout;
    private RadioButton option2Radio;
    private TextView option2Label;

    private RelativeLayout option3Layout;
    private RadioButton option3Radio;
    private TextView option3Label;

    private TextView nextButton;

    @Override
    protected View createView(LayoutInflater inflate, Bundle savedInstanceState) {
        return inflate.inflate(R.layout.risk2_fragment19, null, false);
    }

    @Override
    protected void initViews() {
        title = (TextView) findView(R.id.tv_title);
        option1Layout = (RelativeLayout) findView(R.id.rl_option1);
        option1Label = (TextView) findView(R.id.tv_option1);
        option1Radio = (RadioButton) findView(R.id.rb_option1);

        option2Layout = (RelativeLayout) findView(R.id.rl_option2);
        option2Label = (TextView) findView(R.id.tv_option2);
        option2Radio = (RadioButton) findView(R.id.rb_option2);

        option3Layout = (RelativeLayout) findView(R.id.rl_option3);
        option3Label = (TextView) findView(R.id.tv_option3);
        option3Radio = (RadioButton) findView(R.id.rb_option3);

        nextButton = (TextView) findView(R.id.tv_next);

        // Set here once, since this page does not implement RiskStepCallback and is never asked to
        // refresh its title.
        title.setText(((RiskActivity) activity).getStepTitle(19));

        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Preselects the second option in both its radio and its row's selected state, so Next can
        // proceed without any tap.
        option2Radio.setChecked(true);
        option2Layout.setSelected(true);
    }

    /**
     * Nothing to load; all setup happens in initViews.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // Step number 19, the same number used for the title.
        msg.obj = 19;
        switch (v.getId()) {
            // Each row click keeps the layout selection and the radio state in step, leaving
            // exactly one of the three radios checked.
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
                if (option1Radio.isChecked() || option2Radio.isChecked() || option3Radio.isChecked()) {

                    // These checks are independent ifs, so if more than one radio were checked the
                    // later option's code would win; the row handlers keep only one checked.
                    if (option1Radio.isChecked()) {
                        RiskActivity.assessment.isDepression = "1";
                    }
                    if (option2Radio.isChecked()) {
                        RiskActivity.assessment.isDepression = "2";
                    }
                    if (option3Radio.isChecked()) {
                        RiskActivity.assessment.isDepression = "3";
                    }

                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    // The toast asks the user to choose one item.
                    UiUtils.showToast(activity, "请选择一项");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates only the selected state of the row layouts; the caller sets the radio state. Indices
     * other than 1 to 3 change nothing.
     */
    private void selectOption(int optionIndex) {
        switch (optionIndex) {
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

}
