/*
 * Shows question 9 of the risk assessment as four single-choice options and records the chosen
 * option number in RiskActivity.assessment.isDrink. Tapping an option row highlights that row and
 * checks its radio, and clears the other three. The next button writes "1" to "4" for the checked
 * radio and posts a message carrying step 9 to the host's handler. Option 4 starts out selected,
 * so pressing next without tapping records "4". The host activity must be a RiskActivity, because
 * the code casts to it to read the title and to reach the handler.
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

public class RiskQuestion9Fragment extends BaseFragment implements View.OnClickListener {
    private TextView title;

    private RelativeLayout option1Layout;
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

    private TextView nextButton;

    /**
     * Marks only row i (1 to 4) as selected and clears the other three, which drives each row's
     * selected-state look. Any other value changes nothing. The radios are not touched here, so
     * each caller sets them to match.
     */
    private void selectOption(int i) {
        switch (i) {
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
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment9, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindViews() {
        title = findView(R.id.tv_title);
        option1Layout = findView(R.id.rl_option1);
        option1Text = findView(R.id.tv_option1);
        option1Radio = findView(R.id.rb_option1);
        
        option2Layout = findView(R.id.rl_option2);
        option2Text = findView(R.id.tv_option2);
        option2Radio = findView(R.id.rb_option2);
        
        
        option3Layout = findView(R.id.rl_option3);
        option3Text = findView(R.id.tv_option3);
        option3Radio = findView(R.id.rb_option3);
        
        option4Layout = findView(R.id.rl_option4);
        option4Text = findView(R.id.tv_option4);
        option4Radio = findView(R.id.rb_option4);
        nextButton = findView(R.id.tv_next);
        

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // RiskActivity.
        title.setText(((RiskActivity) activity).getStepTitle(9));
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Sets both the radio and the row, so the default answer is recorded and also shown as
        // highlighted before the user taps anything.
        option4Radio.setChecked(true);
        option4Layout.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // The boxed step number 9 travels in obj. A message is built on every click, but only the
        // next button sends it.
        Message message = new Message();
        message.obj = 9;
        switch (v.getId()) {
            case R.id.rl_option1:
                selectOption(1);
                // The radios are checked and unchecked by hand so that exactly one stays checked
                // and matches the highlighted row.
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
            	// Shows a toast and sends nothing when no radio is checked.
            	if(!option1Radio.isChecked()&&!option2Radio.isChecked()&&!option3Radio.isChecked()&&!option4Radio.isChecked()){
            		UiUtils.showToast(activity, "请选择一项");
            		break;
            	}
                // Maps the checked radio to a code, for example option 2 gives "2". If several
                // were checked, the last matching test would win. The message then goes out with
                // zero delay, so the handler runs it on a later pass of the main loop, not during
                // this click.
                if(option1Radio.isChecked()){
                RiskActivity.assessment.isDrink ="1";
                }
                if(option2Radio.isChecked()){
                 RiskActivity.assessment.isDrink ="2";
               }
                if(option3Radio.isChecked()){
                 RiskActivity.assessment.isDrink ="3";
                }
                if(option4Radio.isChecked()){
                 RiskActivity.assessment.isDrink ="4";
                }        
                ((RiskActivity) activity).handler.sendMessageDelayed(message, 0);

                break;

        }
    }
}
