/*
 * Shows the gender step of the risk assessment with two radio buttons. On next it saves the choice
 * into the shared RiskActivity.assessment, and when isOneself is "1" it also copies age, height,
 * weight and waist from the activity's result. applyGenderSelection restores the radios and label
 * colours from that shared state; it runs from initData and from onComplete, the RiskStepCallback
 * hook, which also resets the title for step 1. The skipSelectionSync flag links next to that
 * restore: pressing next sets it, and the next restore clears it and returns without touching the
 * views. Next posts a message whose obj is 1 to the activity's handler.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;

public class RiskGenderFragment extends BaseFragment implements View.OnClickListener , RiskStepCallback {
    private TextView title;
    private TextView manLabel, womanLabel;
    private TextView nextButton;
    private RadioButton manRadio,womanRadio;

    // set when "next" is pressed, so the following selection restore is skipped once
    private boolean skipSelectionSync;

    /**
     * For the user's own assessment (isOneself "1"), this checks woman only if gender is "2" and
     * checks man for any other value, null included. For anyone else it resets to man. The checked
     * label gets colour tc0 and the other gets tc1, matching what onClick sets.
     */
    private void applyGenderSelection() {
        // Consumes the one-shot flag, so only the first restore after next is skipped and later
        // restores run normally.
        if (skipSelectionSync) {
            skipSelectionSync = false;
            return;
        }

        if ("1".equals(RiskActivity.assessment.isOneself)) {
            if ("2".equals(RiskActivity.assessment.gender)) {
                womanRadio.setChecked(true);
                manRadio.setChecked(false);
                manLabel.setTextColor(getResources().getColor(R.color.tc1));
                womanLabel.setTextColor(getResources().getColor(R.color.tc0));
            }else{
                manRadio.setChecked(true);
                womanRadio.setChecked(false);
                manLabel.setTextColor(getResources().getColor(R.color.tc0));
                womanLabel.setTextColor(getResources().getColor(R.color.tc1));
            }
        }else{
            manRadio.setChecked(true);
            womanRadio.setChecked(false);

            manLabel.setTextColor(getResources().getColor(R.color.tc0));
            womanLabel.setTextColor(getResources().getColor(R.color.tc1));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.risk2_fragment1, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Restores the selection from the shared assessment during the base fragment's data setup,
        // so a gender saved earlier shows up again.
        applyGenderSelection();
    }

    @Override
    protected void initViews() {
        title = (TextView) findView(R.id.tv_title);

        manRadio = (RadioButton) findView(R.id.rb_man);
        manLabel = (TextView) findView(R.id.tv_man);
        // Listeners go on the radio buttons themselves rather than on surrounding rows. onClick
        // then mirrors the tapped state onto the other radio and both labels.
        manRadio.setOnClickListener(this);
        womanRadio = (RadioButton) findView(R.id.rb_woman);
        womanLabel = (TextView) findView(R.id.tv_woman);
        womanRadio.setOnClickListener(this);
        nextButton = (TextView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);

        title.setText(((RiskActivity)activity).getStepTitle(1));
    }

    @Override
    public void onComplete() {
        // Skips the refresh while rootView is null, so a callback that arrives before the view
        // exists does not touch unset view fields.
        if(rootView != null) {
            title.setText(((RiskActivity) activity).getStepTitle(1));
            applyGenderSelection();
        }
    }



    @Override
    public void onClick(View v) {
        Message message = new Message();
        message.obj = 1;
        switch (v.getId()) {
            case R.id.rb_man:
                manRadio.setChecked(true);
                womanRadio.setChecked(false);
                manLabel.setTextColor(getResources().getColor(R.color.tc0));
                womanLabel.setTextColor(getResources().getColor(R.color.tc1));
                break;
            case R.id.rb_woman:
                manRadio.setChecked(false);
                womanRadio.setChecked(true);
                manLabel.setTextColor(getResources().getColor(R.color.tc1));
                womanLabel.setTextColor(getResources().getColor(R.color.tc0));
                break;

            case R.id.tv_next:
                //skip gender sync
                skipSelectionSync = true;

                // With neither radio checked, a toast appears and the method returns before
                // anything is saved or posted.
                if (!manRadio.isChecked() && !womanRadio.isChecked()) {
                    UiUtils.showToast(activity, "请选择性别！");
                    return;
                }
                // Man maps to "1" and woman to "2". The empty-string fallback needs neither radio
                // to be checked, which the guard above already rules out.
                RiskActivity.assessment.gender = manRadio.isChecked() ? "1" : womanRadio.isChecked() ? "2" : "";

                // For the user's own assessment with a result present, age, height, weight and
                // waist are each copied across. An empty or null source clears the target to null,
                // since TextUtils.isEmpty treats both alike. For example, result.age "" gives
                // assessment.age null, while "45" is copied as "45".
                if("1".equals(RiskActivity.assessment.isOneself) && ((RiskActivity)activity).result!=null){
                    if(TextUtils.isEmpty(((RiskActivity)activity).result.age)){
                        RiskActivity.assessment.age = null;
                    }else{
                        RiskActivity.assessment.age = ((RiskActivity)activity).result.age;
                    }
                    if(TextUtils.isEmpty(((RiskActivity)activity).result.height)){
                        RiskActivity.assessment.height = null;
                    }else{
                        RiskActivity.assessment.height = ((RiskActivity)activity).result.height;
                    }
                    if(TextUtils.isEmpty(((RiskActivity)activity).result.weight)){
                        RiskActivity.assessment.weight = null;
                    }else{
                        RiskActivity.assessment.weight = ((RiskActivity)activity).result.weight;
                    }
                    if(TextUtils.isEmpty(((RiskActivity)activity).result.waist)){
                        RiskActivity.assessment.waist = null;
                    }else{
                        RiskActivity.assessment.waist = ((RiskActivity)activity).result.waist;
                    }
                }
                ((RiskActivity)activity).handler.sendMessageDelayed(message, 0);
                break;
            default:
                break;
        }
    }
}
