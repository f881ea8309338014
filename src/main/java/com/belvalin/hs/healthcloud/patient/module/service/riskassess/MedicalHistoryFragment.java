/*
 * Multiple-choice question screen for step 17 of the risk assessment, hosted by RiskActivity.
 * Options 1 to 5 can be combined, while option 6 excludes them, and onClick keeps each row
 * highlight matching its radio. Next requires at least one checked option. It then calls
 * saveMedicalHistory to write the checked numbers as a comma list to
 * RiskActivity.assessment.medicalHistory and posts a message whose obj is 17 to the activity's
 * handler.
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

public class MedicalHistoryFragment extends BaseFragment implements View.OnClickListener{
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
    private RelativeLayout option5Layout;
    private TextView option5Text;
    private RadioButton option5Radio;
    private RelativeLayout option6Layout;
    private TextView option6Text;
    private RadioButton option6Radio;

    boolean[] selectedFlags = {false, false, false, false, false, false};

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment17, null, false);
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
        option5Layout = (RelativeLayout) findView(R.id.rl_option5);
        option5Text = (TextView) findView(R.id.tv_option5);
        option5Radio = (RadioButton) findView(R.id.rb_option5);
        option6Layout = (RelativeLayout) findView(R.id.rl_option6);
        option6Text = (TextView) findView(R.id.tv_option6);
        option6Radio = (RadioButton) findView(R.id.rb_option6);
        nextText = (TextView) findView(R.id.tv_next);
        // The cast requires a RiskActivity host; 17 must match msg.obj in onClick.
        titleText.setText(((RiskActivity)activity).getStepTitle(17));
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        option5Layout.setOnClickListener(this);
        option6Layout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // Option 6 starts checked and highlighted, so next works without any tap.
        option6Radio.setChecked(true);
        option6Layout.setSelected(true);
    }

    /**
     * Appends "n," for each checked option in order 1 to 6, then removes the trailing comma. For
     * example, options 2 and 5 give "2,5," and then "2,5", and option 6 alone gives "6". The
     * result is "" only when nothing is checked, a case onClick filters out before calling.
     */
    public void saveMedicalHistory() {
        RiskActivity.assessment.medicalHistory = (option1Radio.isChecked() ? "1," : "")
                + (option2Radio.isChecked() ? "2," : "") + (option3Radio.isChecked() ? "3," : "")
                + (option4Radio.isChecked() ? "4," : "") + (option5Radio.isChecked() ? "5," : "")
                + (option6Radio.isChecked() ? "6," : "");
        if(RiskActivity.assessment.medicalHistory.endsWith(",")) {
            RiskActivity.assessment.medicalHistory = RiskActivity.assessment.medicalHistory.substring(0,RiskActivity.assessment.medicalHistory.length() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Created on every click, but handed to the handler only from the next branch.
        Message msg = new Message();
        msg.obj = 17;
        switch (v.getId()) {
            case R.id.rl_option1:
                // The highlight takes the opposite of the pre-flip radio state, so it matches the
                // radio afterwards. Option 6 is cleared on every tap of rows 1 to 5, whether the
                // tap checks or unchecks. Unchecking the last of rows 1 to 5 therefore leaves
                // nothing checked.
                option1Layout.setSelected(!option1Radio.isChecked());
                option6Layout.setSelected(false);
                option1Radio.setChecked(!option1Radio.isChecked());
                option6Radio.setChecked(false);
                break;
            case R.id.rl_option2:
                option2Layout.setSelected(!option2Radio.isChecked());
                option6Layout.setSelected(false);
                option2Radio.setChecked(!option2Radio.isChecked());
                option6Radio.setChecked(false);
                break;
            case R.id.rl_option3:
                option3Layout.setSelected(!option3Radio.isChecked());
                option6Layout.setSelected(false);
                option3Radio.setChecked(!option3Radio.isChecked());
                option6Radio.setChecked(false);
                break;
            case R.id.rl_option4:
                option4Layout.setSelected(!option4Radio.isChecked());
                option6Layout.setSelected(false);
                option4Radio.setChecked(!option4Radio.isChecked());
                option6Radio.setChecked(false);
                break;
            case R.id.rl_option5:
                option5Layout.setSelected(!option5Radio.isChecked());
                option6Layout.setSelected(false);
                option5Radio.setChecked(!option5Radio.isChecked());
                option6Radio.setChecked(false);
                break;
            case R.id.rl_option6:
                // The highlight is again set from the pre-flip state. If option 6 becomes checked,
                // options 1 to 5 and their highlights are cleared. If it becomes unchecked, every
                // option is left unchecked.
                option6Layout.setSelected(!option6Radio.isChecked());
                option6Radio.setChecked(!option6Radio.isChecked());
                if (option6Radio.isChecked()) {
                    option1Radio.setChecked(false);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(false);
                    option4Radio.setChecked(false);
                    option5Radio.setChecked(false);

                    option1Layout.setSelected(false);
                    option2Layout.setSelected(false);
                    option3Layout.setSelected(false);
                    option4Layout.setSelected(false);
                    option5Layout.setSelected(false);
                }
                break;
            case R.id.tv_next:
                // Needed because the row taps can leave all six options unchecked; in that case
                // nothing is saved and no message is sent.
                if (option1Radio.isChecked() || option2Radio.isChecked() || option3Radio.isChecked()
                        || option4Radio.isChecked() || option5Radio.isChecked() || option6Radio.isChecked()) {
                    saveMedicalHistory();
                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    // The toast is the only effect, and the screen stays on step 17.
                    UiUtils.showToast(activity, "请选择一项");
                }
                break;
            default:
                break;
        }
    }
}
