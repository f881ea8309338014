/*
 * The first question page of the risk assessment: the user picks yes or no, with yes preselected.
 * Choices are written into the static RiskActivity.assessment. A yes tap copies six body
 * measurements from the host activity's result, and a no tap clears them. Next records isOneself
 * and posts a message to RiskActivity's handler. The host activity must be a RiskActivity, since
 * every branch casts activity to it.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;

public class RiskQuestionFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout questionLayout;

    private TextView questionTitle;

    private RelativeLayout yesLayout;
    private RadioButton yesRadio;
    private TextView yesText;

    private RelativeLayout noLayout;
    private RadioButton noRadio;
    private TextView noText;

    private TextView nextButton;

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The view is inflated with no parent, so it is not attached here.
        return inflater.inflate(R.layout.risk2_fragment0, null, false);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        questionLayout = (LinearLayout) findView(R.id.ll_question);

        questionTitle = (TextView) findView(R.id.tv_question_title);

        yesLayout = (RelativeLayout) findView(R.id.ll_yes);
        yesRadio = (RadioButton) findView(R.id.rg_rb1);
        yesText = (TextView) findView(R.id.tv_option1);

        noLayout = (RelativeLayout) findView(R.id.ll_no);
        noRadio = (RadioButton) findView(R.id.rg_rb2);
        noText = (TextView) findView(R.id.tv_option2);

        nextButton = (TextView) findView(R.id.tv_next);

        yesLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        //默认选中第一项；
        yesRadio.setChecked(true);
        yesLayout.setSelected(true);

        // Logged once each time the views are initialized.
        ActionTracker.logClick("page_fxpg_fxpgdyt");
    }

    @Override
    public void onClick(View v) {
        // Every tap builds this message with obj 0, but only the Next branch sends it.
        Message msg = new Message();
        msg.obj = 0;
        switch (v.getId()) {
            case R.id.ll_yes:

                ActionTracker.logClick("page_fxpg_fxpgdyt", "button_s");

                yesLayout.setSelected(true);
                noLayout.setSelected(false);
                yesRadio.setChecked(true);
                noRadio.setChecked(false);

                // Only a tap on yes copies these fields. The default selection made in initViews
                // leaves assessment untouched, and nothing is copied when the host has no result.
                if (((RiskActivity) activity).result != null) {
                    RiskActivity.assessment.gender = ((RiskActivity) activity).result.gender;
                    RiskActivity.assessment.age = ((RiskActivity) activity).result.age;
                    RiskActivity.assessment.height = ((RiskActivity) activity).result.height;
                    RiskActivity.assessment.weight = ((RiskActivity) activity).result.weight;
                    RiskActivity.assessment.waist = ((RiskActivity) activity).result.waist;
                    RiskActivity.assessment.pressure = ((RiskActivity) activity).result.pressure;
                }

                break;
            case R.id.ll_no:

                ActionTracker.logClick("page_fxpg_fxpgdyt", "button_f");

                yesLayout.setSelected(false);
                noLayout.setSelected(true);
                yesRadio.setChecked(false);
                noRadio.setChecked(true);

                // Choosing no clears all six measurements, so answers taken over from an earlier
                // yes do not carry forward.
                RiskActivity.assessment.gender = null;
                RiskActivity.assessment.age = null;
                RiskActivity.assessment.height = null;
                RiskActivity.assessment.weight = null;
                RiskActivity.assessment.waist = null;
                RiskActivity.assessment.pressure = null;
                break;
            case R.id.tv_next:


                // Yes starts checked and each tap checks one option, so this guard fires only if
                // both radios end up unchecked.
                if (!yesRadio.isChecked() && !noRadio.isChecked()) {
                    UiUtils.showToast(activity, "请选择一项！");
                    return;
                }

                // "1" stands for the yes option and "2" for the no option. The zero-delay send
                // queues the message on the handler rather than handling it during this click.
                RiskActivity.assessment.isOneself = yesRadio.isChecked() ? "1" : "2";
                ((RiskActivity) this.activity).handler.sendMessageDelayed(msg, 0);
                break;
        }
    }
}
