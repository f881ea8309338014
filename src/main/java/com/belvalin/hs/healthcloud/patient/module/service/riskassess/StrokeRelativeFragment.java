/*
 * Runs the questionnaire step on relatives who had a stroke, numbered 8, with the same layout, the
 * same seven relative rows and the same code scheme as the other relative steps. The result is
 * written to RiskActivity.assessment.strokeRelatives. Unlike those steps, choosing no here clears
 * the relative buttons and rows as well as the flags, and choosing yes only reveals the panel. On
 * a valid next, the step posts a Message whose obj is 8 to the activity's handler.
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

public class StrokeRelativeFragment extends BaseFragment implements View.OnClickListener {
    private TextView title;
    private RelativeLayout yesLayout;
    private TextView yesText;
    private RadioButton yesButton;
    private RelativeLayout noLayout;
    private TextView noText;
    private RadioButton noButton;
    private TextView nextText;
    private LinearLayout familyLayout;
    private TextView measureText;
    private RelativeLayout sonLayout;
    private RadioButton sonButton;
    private RelativeLayout daughterLayout;
    private RadioButton daughterButton;
    private RelativeLayout fatherLayout;
    private RadioButton fatherButton;
    private RelativeLayout motherLayout;
    private RadioButton motherButton;
    private RelativeLayout brothersLayout;
    private RadioButton brothersButton;
    private RelativeLayout selfLayout;
    private TextView selfText;
    private RadioButton selfButton;
    private RelativeLayout grandparentLayout;
    private RadioButton grandparentButton;

    /**
     * Flag per relative: 0 self, 1 son, 2 daughter, 3 father, 4 mother, 5 brothers, 6 grandparent;
     * saved code is index + 1.
     */
    boolean[] checkedStates = new boolean[]{false, false, false, false, false, false, false};

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Shares risk2_fragment6 with the diabetes and hypertension steps; inflated without a
        // parent and not attached.
        return inflater.inflate(R.layout.risk2_fragment6, null, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        title = (TextView) findView(R.id.tv_title);
        yesLayout = (RelativeLayout) findView(R.id.rl_yes);
        yesText = (TextView) findView(R.id.tv_yes);
        yesButton = (RadioButton) findView(R.id.rb_yes);
        noLayout = (RelativeLayout) findView(R.id.rl_no);
        noText = (TextView) findView(R.id.tv_no);
        noButton = (RadioButton) findView(R.id.rb_no);
        nextText = (TextView) findView(R.id.tv_next);
        yesLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        // The form opens on no, so next without further clicks stores "0".
        noButton.setChecked(true);
        noLayout.setSelected(true);
        familyLayout = (LinearLayout) findView(R.id.ll_family);
        measureText = (TextView) findView(R.id.txt_measure);
        sonLayout = (RelativeLayout) findView(R.id.rl_son);
        sonButton = (RadioButton) findView(R.id.rb_son);
        daughterLayout = (RelativeLayout) findView(R.id.rl_daughter);
        daughterButton = (RadioButton) findView(R.id.rb_daughter);
        fatherLayout = (RelativeLayout) findView(R.id.rl_father);
        fatherButton = (RadioButton) findView(R.id.rb_father);
        motherLayout = (RelativeLayout) findView(R.id.rl_mother);
        motherButton = (RadioButton) findView(R.id.rb_mother);
        brothersLayout = (RelativeLayout) findView(R.id.rl_brothers);
        brothersButton = (RadioButton) findView(R.id.rb_brothers);
        selfLayout = (RelativeLayout) findView(R.id.rl_self);
        selfText = (TextView) findView(R.id.txt_self);
        selfButton = (RadioButton) findView(R.id.rb_self);
        grandparentLayout = (RelativeLayout) findView(R.id.rl_grandparent);
        grandparentButton = (RadioButton) findView(R.id.rb_grandparent);
        // Title uses step index 8, the same number sent in msg.obj.
        title.setText(((RiskActivity) activity).getStepTitle(8));
        sonLayout.setOnClickListener(this);
        daughterLayout.setOnClickListener(this);
        fatherLayout.setOnClickListener(this);
        motherLayout.setOnClickListener(this);
        brothersLayout.setOnClickListener(this);
        selfLayout.setOnClickListener(this);
        grandparentLayout.setOnClickListener(this);

    }


    // Stores the checked relatives as a comma-separated list of codes 1-7.
    public void saveStrokeRelatives() {
        // Builds "n," for every set flag in index order; with self, brothers and grandparent set
        // the string is "1,6,7,", trimmed below to "1,6,7".
        RiskActivity.assessment.strokeRelatives =
                (checkedStates[0] ? "1," : "") +
                        (checkedStates[1] ? "2," : "") +
                        (checkedStates[2] ? "3," : "") +
                        (checkedStates[3] ? "4," : "") +
                        (checkedStates[4] ? "5," : "") +
                        (checkedStates[5] ? "6," : "") +
                        (checkedStates[6] ? "7," : "");
        // Cuts the trailing comma; an empty string would pass through unchanged, but next only
        // calls this once at least one flag is true.
        if (RiskActivity.assessment.strokeRelatives.endsWith(",")) {
            RiskActivity.assessment.strokeRelatives = RiskActivity.assessment.strokeRelatives.substring(0, RiskActivity.assessment.strokeRelatives.length() - 1);
        }

    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        // obj carries step number 8; the message is sent only from the next branch.
        msg.obj = 8;
        switch (v.getId()) {

            case R.id.rl_no:
                yesLayout.setSelected(false);
                noLayout.setSelected(true);
                yesButton.setChecked(false);
                noButton.setChecked(true);
                familyLayout.setVisibility(View.GONE);
                // Selecting "no" resets every relative flag to false with a new array, and clears
                // every relative row and button to match.
                checkedStates = new boolean[]{false, false, false, false, false, false, false};
                // Clearing the buttons here as well as the flags keeps both cleared together,
                // which is what lets the yes branch skip re-reading the buttons.
                selfLayout.setSelected(false);
                selfButton.setChecked(false);
                sonLayout.setSelected(false);
                sonButton.setChecked(false);
                daughterLayout.setSelected(false);
                daughterButton.setChecked(false);
                fatherLayout.setSelected(false);
                fatherButton.setChecked(false);
                motherLayout.setSelected(false);
                motherButton.setChecked(false);
                brothersLayout.setSelected(false);
                brothersButton.setChecked(false);
                grandparentLayout.setSelected(false);
                grandparentButton.setChecked(false);
                break;
            case R.id.rl_yes:
                yesLayout.setSelected(true);
                noLayout.setSelected(false);
                yesButton.setChecked(true);
                noButton.setChecked(false);
                // Only shows the panel and swaps the yes/no state; the flags are left as they are,
                // since they are already all false after a no and otherwise unchanged since the
                // last toggles.
                familyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_next:
                // No overrides the flags: the field becomes "0" and the message is queued with
                // zero delay.
                if (noButton.isChecked()) {
                    RiskActivity.assessment.strokeRelatives = "0";
                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    // Yes with every flag false shows a toast and keeps the user on this step,
                    // writing nothing.
                    if (!checkedStates[0] && !checkedStates[1] && !checkedStates[2] && !checkedStates[3] && !checkedStates[4] && !checkedStates[5] && !checkedStates[6]) {
                        UiUtils.showToast(activity, "请选择至少一项");
                    } else {
                        // The list is stored before sending, so the handler sees the updated
                        // field.
                        saveStrokeRelatives();
                        ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                    }
                }
                break;
            case R.id.rl_self:
                // The row's selection is set to the inverse of the button's old state, the button
                // then toggles, and the flag copies the new state; every relative case below
                // follows this order with its own index.
                selfLayout.setSelected(!selfButton.isChecked());
                selfButton.setChecked(selfButton.isChecked() ? false : true);
                checkedStates[0] = selfButton.isChecked();
                break;
            case R.id.rl_son:
                sonLayout.setSelected(!sonButton.isChecked());
                sonButton.setChecked(sonButton.isChecked() ? false : true);
                checkedStates[1] = sonButton.isChecked();
                break;
            case R.id.rl_daughter:
                daughterLayout.setSelected(!daughterButton.isChecked());
                daughterButton.setChecked(daughterButton.isChecked() ? false : true);
                checkedStates[2] = daughterButton.isChecked();
                break;
            case R.id.rl_father:
                fatherLayout.setSelected(!fatherButton.isChecked());
                fatherButton.setChecked(fatherButton.isChecked() ? false : true);
                checkedStates[3] = fatherButton.isChecked();
                break;
            case R.id.rl_mother:
                motherLayout.setSelected(!motherButton.isChecked());
                motherButton.setChecked(motherButton.isChecked() ? false : true);
                checkedStates[4] = motherButton.isChecked();
                break;
            case R.id.rl_brothers:
                brothersLayout.setSelected(!brothersButton.isChecked());
                brothersButton.setChecked(brothersButton.isChecked() ? false : true);
                checkedStates[5] = brothersButton.isChecked();
                break;
            case R.id.rl_grandparent:
                grandparentLayout.setSelected(!grandparentButton.isChecked());
                grandparentButton.setChecked(grandparentButton.isChecked() ? false : true);
                checkedStates[6] = grandparentButton.isChecked();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the step 8 title on each resume, not only when the view is first set up.
        title.setText(((RiskActivity) activity).getStepTitle(8));
    }
}
