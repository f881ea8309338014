/*
 * Two-option, single-choice question screen in the risk assessment flow, shown inside a
 * RiskActivity. initView finds the views, sets the title for step 15 and preselects the second
 * option. onClick keeps each row's highlight in line with its radio button. The next button writes
 * the choice as "1" or "2" into the shared RiskActivity.assessment object, then posts a message
 * tagged 15 to the activity's handler.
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

public class AntihypertensiveFragment extends BaseFragment implements View.OnClickListener{
    private TextView titleText;
    private RelativeLayout option1Layout;
    private TextView option1Text;
    private RadioButton option1Radio;
    private RelativeLayout option2Layout;
    private TextView nextText;
    private TextView option2Text;
    private RadioButton option2Radio;

    /**
     * Moves the row highlight (the View selected state) to option 1 or 2; any other value leaves
     * both rows unchanged. It never touches the radio buttons, so onClick sets those itself right
     * after calling it.
     */
    private void selectOption(int id) {
        switch (id) {
            case 1:
                option1Layout.setSelected(true);
                option2Layout.setSelected(false);
                break;
            case 2:
                option1Layout.setSelected(false);
                option2Layout.setSelected(true);
                break;
            default:
                break;

        }
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment15, null, false);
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
        nextText = (TextView) findView(R.id.tv_next);
        // The cast requires the host to be a RiskActivity; 15 must match the step number put in
        // msg.obj in onClick.
        titleText.setText(((RiskActivity)activity).getStepTitle(15));
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // Option 2 starts both checked and highlighted, so next already has an answer if the user
        // taps nothing.
        option2Radio.setChecked(true);
        option2Layout.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // A new Message is built on every click but only sent from the next branch; obj carries
        // this step's number, boxed as an Integer.
        Message msg = new Message();
        msg.obj = 15;
        switch (v.getId()) {
            case R.id.rl_option1:
                selectOption(1);
                option1Radio.setChecked(true);
                option2Radio.setChecked(false);
                break;
            case R.id.rl_option2:
                selectOption(2);
                option1Radio.setChecked(false);
                option2Radio.setChecked(true);
                break;
            case R.id.tv_next:
                if (option1Radio.isChecked() || option2Radio.isChecked()) {
                    if (option1Radio.isChecked()) {
                        RiskActivity.assessment.takeAntihypertensiveDrugs = "1";
                    }
                    if (option2Radio.isChecked()) {
                        RiskActivity.assessment.takeAntihypertensiveDrugs = "2";
                    }
                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    // No message is sent here, so the flow stays on this step.
                    UiUtils.showToast(activity, "请选择一项");
                }
                break;
            default:
                break;
        }
    }
}
