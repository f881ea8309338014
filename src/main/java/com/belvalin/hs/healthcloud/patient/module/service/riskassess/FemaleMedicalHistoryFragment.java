/*
 * Multiple-choice question screen for step 18 of the risk assessment, hosted by RiskActivity.
 * Options 1 to 3 can be combined, while option 4 excludes them. Checking option 4 clears the
 * others, and checking any of the others clears option 4. onClick keeps each row highlight equal
 * to its radio's checked state. Next requires at least one checked option, then
 * saveFemaleMedicalHistory writes the checked numbers as a comma list to RiskActivity.assessment,
 * and a message tagged 18 goes to the activity's handler.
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

public class FemaleMedicalHistoryFragment extends BaseFragment implements View.OnClickListener{
    private TextView titleText;
    private RelativeLayout option1Layout;
    private TextView nextText;
    private TextView option1Text;
    private RadioButton option1Radio;
    private RelativeLayout option2Layout;
    private TextView option2Text;
    private RadioButton option2Radio;
    private RelativeLayout option3Layout;
    private TextView option3Text;
    private RadioButton option3Radio;
    private RelativeLayout option4Layout;
    private TextView option4Text;
    private RadioButton option4Radio;

    boolean[] selectedFlags = {false, false, false, false};

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment18, null, false);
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
        option4Layout = (RelativeLayout) findView(R.id.rl_option4);
        option4Text = (TextView) findView(R.id.tv_option4);
        option4Radio = (RadioButton) findView(R.id.rb_option4);
        nextText = (TextView) findView(R.id.tv_next);
        // The cast requires a RiskActivity host; 18 must match msg.obj in onClick.
        titleText.setText(((RiskActivity)activity).getStepTitle(18));
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // Option 4 starts checked and highlighted, so next works without any tap.
        option4Radio.setChecked(true);
        option4Layout.setSelected(true);
    }

    /**
     * Concatenates "n," for each checked option in order 1 to 4, then drops the trailing comma.
     * For example, options 1 and 3 give "1,3," and then "1,3", while option 4 alone gives "4".
     * With nothing checked the result is "", which the endsWith test leaves as is; onClick only
     * calls this after at least one check.
     */
    public void saveFemaleMedicalHistory() {
        RiskActivity.assessment.femaleMedicalHistory = (option1Radio.isChecked() ? "1," : "")
                + (option2Radio.isChecked() ? "2," : "") + (option3Radio.isChecked() ? "3," : "")
                + (option4Radio.isChecked() ? "4," : "");
        if(RiskActivity.assessment.femaleMedicalHistory.endsWith(",")) {
            RiskActivity.assessment.femaleMedicalHistory = RiskActivity.assessment.femaleMedicalHistory.substring(0,RiskActivity.assessment.femaleMedicalHistory.length() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.obj = 18;
        switch (v.getId()) {
            case R.id.rl_option1:
                // The highlight is set to the opposite of the radio's state before the radio
                // flips, so both end up agreeing. Only checking (not unchecking) clears option 4,
                // and unchecking never restores it, so all four can end up unchecked.
                option1Layout.setSelected(!option1Radio.isChecked());
                option1Radio.setChecked(!option1Radio.isChecked());
                if (option1Radio.isChecked()) {
                    if (option4Radio.isChecked()) {
                        option4Radio.setChecked(false);
                        option4Layout.setSelected(false);
                    }
                }
                break;
            case R.id.rl_option2:
                option2Layout.setSelected(!option2Radio.isChecked());
                option2Radio.setChecked(!option2Radio.isChecked());
                if (option2Radio.isChecked()) {
                    if (option4Radio.isChecked()) {
                        option4Radio.setChecked(false);
                        option4Layout.setSelected(false);
                    }
                }
                break;
            case R.id.rl_option3:
                option3Layout.setSelected(!option3Radio.isChecked());
                option3Radio.setChecked(!option3Radio.isChecked());
                if (option3Radio.isChecked()) {
                    if (option4Radio.isChecked()) {
                        option4Radio.setChecked(false);
                        option4Layout.setSelected(false);
                    }
                }
                break;
            case R.id.rl_option4:
                // Here the radio flips first and the highlight copies its new state. Becoming
                // checked clears options 1 to 3 and their highlights; becoming unchecked leaves
                // every option unchecked.
                option4Radio.setChecked(!option4Radio.isChecked());
                option4Layout.setSelected(option4Radio.isChecked());
                if (option4Radio.isChecked()) {
                    option1Radio.setChecked(false);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(false);

                    option1Layout.setSelected(false);
                    option2Layout.setSelected(false);
                    option3Layout.setSelected(false);
                }
                break;
            case R.id.tv_next:
                // This guard keeps an empty answer from being saved, since taps on rows can leave
                // all four unchecked.
                if (option1Radio.isChecked() || option2Radio.isChecked() || option3Radio.isChecked()
                        || option4Radio.isChecked()) {
                    saveFemaleMedicalHistory();
                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    UiUtils.showToast(activity, "请选择一项");
                }
                break;
            default:
                break;
        }
    }
}
