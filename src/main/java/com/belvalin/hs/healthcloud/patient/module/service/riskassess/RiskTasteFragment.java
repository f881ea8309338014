/*
 * Shows a multi-choice step, step 12, where options 1 to 3 can be combined and option 4 excludes
 * them all. On next it stores the checked options as a comma-separated list in eatTaste of the
 * shared RiskActivity.assessment. initViews preselects option 4. onClick toggles a row and its
 * radio together and keeps option 4 exclusive. Next checks that at least one radio is checked,
 * calls collectTaste to build the value, and posts a message whose obj is 12 to the activity's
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

public class RiskTasteFragment extends BaseFragment implements View.OnClickListener {
    private TextView title;
    private RelativeLayout option1Layout, option2Layout, option3Layout, option4Layout;
    private TextView option1Label, option2Label, option3Label, option4Label;
    private RadioButton option1Radio, option2Radio, option3Radio, option4Radio;
    private TextView nextButton;


    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflates without attaching to a parent, so no container layout params are applied to the
        // returned view.
        return inflater.inflate(R.layout.risk2_fragment12, null, false);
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

        // The step number 12 used for the title is the same number onClick puts in message.obj.
        title.setText(((RiskActivity) activity).getStepTitle(12));

        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Option 4 starts checked and highlighted, so a user who taps nothing submits "4".
        option4Radio.setChecked(true);
        option4Layout.setSelected(true);
    }

    /**
     * Appends "n," for each checked radio in order 1 to 4 and then strips the single trailing
     * comma. For example, options 1 and 3 give "1,3," and then "1,3". With nothing checked the
     * result stays the empty string, since endsWith fails and no trim runs. It reads only the
     * radio states.
     */
    public void collectTaste() {
        RiskActivity.assessment.eatTaste = (option1Radio.isChecked() ? "1," : "")
                + (option2Radio.isChecked() ? "2," : "")
                + (option3Radio.isChecked() ? "3," : "")
                + (option4Radio.isChecked() ? "4," : "");
        if (RiskActivity.assessment.eatTaste.endsWith(",")) {
            RiskActivity.assessment.eatTaste = RiskActivity.assessment.eatTaste.substring(0, RiskActivity.assessment.eatTaste.length() - 1);
        }

    }

    @Override
    public void onClick(View v) {
        Message message = new Message();
        // Built on every click but sent only from the next branch; obj holds the step number 12.
        message.obj = 12;
        switch (v.getId()) {
            case R.id.rl_option1:
                // The highlight is computed from the radio state before the toggle, so it ends up
                // equal to the new checked state. Tapping an unchecked option 1 highlights and
                // checks it, and tapping again clears both. Any tap on options 1 to 3 also clears
                // option 4.
                option1Layout.setSelected(!option1Radio.isChecked());
                option4Layout.setSelected(false);
                option1Radio.setChecked(option1Radio.isChecked() ? false: true);
                option4Radio.setChecked(false);
                break;
            case R.id.rl_option2:
                option2Layout.setSelected(!option2Radio.isChecked());
                option4Layout.setSelected(false);
                option2Radio.setChecked(option2Radio.isChecked() ? false: true);
                option4Radio.setChecked(false);
                break;
            case R.id.rl_option3:
                option3Layout.setSelected(!option3Radio.isChecked());
                option4Layout.setSelected(false);
                option3Radio.setChecked(option3Radio.isChecked() ? false: true);
                option4Radio.setChecked(false);
                break;
            case R.id.rl_option4:
                // Option 4 toggles first, and its highlight follows the new state. Options 1 to 3
                // are cleared only when option 4 becomes checked, so unchecking it leaves every
                // option clear.
                option4Radio.setChecked(option4Radio.isChecked() ? false : true);
                option4Layout.setSelected(option4Radio.isChecked());
                if( option4Radio.isChecked()) {
                    option1Layout.setSelected(false);
                    option2Layout.setSelected(false);
                    option3Layout.setSelected(false);

                    option1Radio.setChecked(false);
                    option2Radio.setChecked(false);
                    option3Radio.setChecked(false);
                }
                break;
            case R.id.tv_next:
                // Guard for the all-clear case, which is reachable after option 4 is unchecked
                // with nothing else chosen; a toast is shown and nothing is saved.
                if (!option1Radio.isChecked() && !option2Radio.isChecked() && !option3Radio.isChecked() && !option4Radio.isChecked()) {
                    UiUtils.showToast(activity, "请选择一项");
                    return;
                }

                // Writes eatTaste before the message is posted, so the value is already in the
                // shared assessment when the handler receives step 12.
                collectTaste();

                ((RiskActivity) activity).handler.sendMessageDelayed(message, 0);
                break;
            default:
                break;
        }
    }
}
