/*
 * Shows a four-option single-choice step of the risk assessment, step 10. When next is pressed, it
 * stores the chosen option number as isSmoking in the shared RiskActivity.assessment. Row taps go
 * through selectOption for the highlight and then set the radios so only the tapped one is
 * checked, keeping highlight and radio together. initViews preselects option 4, both as the
 * checked radio and the highlighted row. Next checks that some radio is checked, writes the value,
 * then posts a message whose obj is 10 to the hosting activity's handler.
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

public class RiskSmokingFragment extends BaseFragment implements View.OnClickListener {
    private TextView title;
    private RelativeLayout option1Layout,option2Layout,option3Layout,option4Layout;
    private TextView option1Label,option2Label,option3Label,option4Label;
    private RadioButton option1Radio,option2Radio,option3Radio,option4Radio;
    private TextView nextButton;


    /**
     * Highlights the row for num and clears the other three. Values outside 1 to 4 hit default and
     * change nothing; for example, 0 leaves the current highlight in place.
     */
    private void selectOption(int num){

        switch (num){
            case 1:
                option1Layout.setSelected(true);
                option2Layout.setSelected(false);
                option3Layout.setSelected(false);
                option4Layout.setSelected(false);
                break;
            case 2:
                option1Layout.setSelected(false);
                option2Layout.setSelected(true);
                option3Layout.setSelected(false);
                option4Layout.setSelected(false);
                break;
            case 3:
                option1Layout.setSelected(false);
                option2Layout.setSelected(false);
                option3Layout.setSelected(true);
                option4Layout.setSelected(false);
                break;
            case 4:
                option1Layout.setSelected(false);
                option2Layout.setSelected(false);
                option3Layout.setSelected(false);
                option4Layout.setSelected(true);
                break;
            default:
                break;
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflates without attaching to a parent, so no container layout params are applied to the
        // returned view.
        return inflater.inflate(R.layout.risk2_fragment10, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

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
        option4Layout = (RelativeLayout) findView(R.id.rl_option4);
        option4Label = (TextView) findView(R.id.tv_option4);
        option4Radio = (RadioButton) findView(R.id.rb_option4);
        nextButton = (TextView) findView(R.id.tv_next);

        // The step number 10 used for the title is the same number onClick puts in message.obj,
        // keeping the title and the posted step in line.
        title.setText(((RiskActivity)activity).getStepTitle(10));

        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Option 4 starts checked and highlighted together. Setting only one of them would leave
        // the row highlight out of line with the answer that next would save.
        option4Radio.setChecked(true);
        option4Layout.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Built on each click but sent only from the next branch; obj carries the step number 10.
        Message message = new Message();
        message.obj = 10;
        switch (v.getId()) {
            case R.id.rl_option1:
                // Each row branch calls selectOption first and then sets all four radios so that
                // only the tapped option is checked.
                selectOption(1);
                option1Radio.setChecked(true);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
                option4Radio.setChecked(false);
                break;
            case R.id.rl_option2:
                selectOption(2);
                option1Radio.setChecked(false);
                option2Radio.setChecked(true);
                option3Radio.setChecked(false);
                option4Radio.setChecked(false);
                break;
            case R.id.rl_option3:
                selectOption(3);
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(true);
                option4Radio.setChecked(false);
                break;
            case R.id.rl_option4:
                selectOption(4);
                option1Radio.setChecked(false);
                option2Radio.setChecked(false);
                option3Radio.setChecked(false);
                option4Radio.setChecked(true);
                break;
            case R.id.tv_next:
                // With no radio checked, a toast appears and the method returns before saving or
                // posting.
                if (!option1Radio.isChecked() && !option2Radio.isChecked() && !option3Radio.isChecked() && !option4Radio.isChecked()) {
                    UiUtils.showToast(activity, "请选择一项");
                    return;
                }
                // Maps the checked radio to its option number as text, so option 3 gives isSmoking
                // "3". The ifs are independent, so if more than one radio were checked the last
                // match would win.
                if (option1Radio.isChecked()) {
                    RiskActivity.assessment.isSmoking = "1";
                }
                if (option2Radio.isChecked()) {
                    RiskActivity.assessment.isSmoking = "2";
                }
                if (option3Radio.isChecked()) {
                    RiskActivity.assessment.isSmoking = "3";
                }
                if (option4Radio.isChecked()) {
                    RiskActivity.assessment.isSmoking = "4";
                }
                ((RiskActivity)activity).handler.sendMessageDelayed(message, 0);
                break;
            default:
                break;
        }
    }
}
