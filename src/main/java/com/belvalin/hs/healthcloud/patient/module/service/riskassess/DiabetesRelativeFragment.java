/*
 * Runs one step of the risk questionnaire: it asks whether relatives have diabetes, using a yes/no
 * pair of rows, a family panel of seven toggleable relative rows, and a next button. initView
 * wires every clickable row to onClick. onClick keeps the radio buttons, the row selection and the
 * checkedStates array in step. On next, it writes the answer into the static
 * RiskActivity.assessment.diabetesRelatives, as "0" for no or as a code list built by
 * saveDiabetesRelatives. It then sends a Message carrying step number 6 to the activity's handler.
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

public class DiabetesRelativeFragment extends BaseFragment implements View.OnClickListener {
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
     * Holds one flag per relative row, by index: 0 self, 1 son, 2 daughter, 3 father, 4 mother, 5
     * brothers, 6 grandparent. The code saved for each relative is its index plus one.
     */
    boolean[] checkedStates = new boolean[]{false, false, false, false, false, false, false};

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Uses the same risk2_fragment6 layout as the other relative steps; no parent is passed,
        // so the inflated view is not attached here.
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
        // Starts with no checked and its row selected, so pressing next straight away stores "0".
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
        // Gets the title from the activity by step index 6, the same number that onClick sends as
        // msg.obj.
        title.setText(((RiskActivity) activity).getStepTitle(6));
        sonLayout.setOnClickListener(this);
        daughterLayout.setOnClickListener(this);
        fatherLayout.setOnClickListener(this);
        motherLayout.setOnClickListener(this);
        brothersLayout.setOnClickListener(this);
        selfLayout.setOnClickListener(this);
        grandparentLayout.setOnClickListener(this);
    }

    // Stores the checked relatives as a comma-separated list of codes 1-7.
    public void saveDiabetesRelatives() {
        // Appends "n," for each checked index i, with n = i + 1, in fixed index order; with self
        // and mother checked this gives "1,5,", trimmed below to "1,5".
        RiskActivity.assessment.diabetesRelatives =
                (checkedStates[0] ? "1," : "") +
                        (checkedStates[1] ? "2," : "") +
                        (checkedStates[2] ? "3," : "") +
                        (checkedStates[3] ? "4," : "") +
                        (checkedStates[4] ? "5," : "") +
                        (checkedStates[5] ? "6," : "") +
                        (checkedStates[6] ? "7," : "");
        // Drops the single trailing comma; with nothing checked the string is empty and stays
        // empty, but onClick calls this only after confirming at least one flag is set.
        if (RiskActivity.assessment.diabetesRelatives.endsWith(",")) {
            RiskActivity.assessment.diabetesRelatives = RiskActivity.assessment.diabetesRelatives.substring(0, RiskActivity.assessment.diabetesRelatives.length() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // The message is built on every click but sent only from the next branch; obj carries this
        // step's number, 6.
        Message msg = new Message();
        msg.obj = 6;
        switch (v.getId()) {
            case R.id.rl_no:
                yesLayout.setSelected(false);
                noLayout.setSelected(true);
                yesButton.setChecked(false);
                noButton.setChecked(true);
                familyLayout.setVisibility(View.GONE);
                // Clears the flags with a new array but leaves the relative buttons and rows as
                // they were.
                checkedStates = new boolean[]{false, false, false, false, false, false, false};
                break;
            case R.id.rl_yes:
                yesLayout.setSelected(true);
                noLayout.setSelected(false);
                yesButton.setChecked(true);
                noButton.setChecked(false);
                familyLayout.setVisibility(View.VISIBLE);
                // Rebuilds the flags from the buttons' current checked states in index order, so
                // relatives ticked before a switch to no count again once yes is chosen.
                checkedStates = new boolean[]{selfButton.isChecked(), sonButton.isChecked(), daughterButton.isChecked(),
                        fatherButton.isChecked(), motherButton.isChecked(), brothersButton.isChecked(), grandparentButton.isChecked()};
                break;
            case R.id.tv_next:
                // No takes priority over any flags: the field becomes "0" and the message is
                // queued on the handler with zero delay rather than handled inline.
                if (noButton.isChecked()) {
                    RiskActivity.assessment.diabetesRelatives = "0";
                    ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                } else {
                    // With yes checked and no relative flagged, shows a toast and stays on this
                    // step without touching the field.
                    if (!checkedStates[0] && !checkedStates[1] && !checkedStates[2] && !checkedStates[3] && !checkedStates[4] && !checkedStates[5] && !checkedStates[6]) {
                        UiUtils.showToast(activity, "请选择至少一项");
                    } else {
                        // Writes the code list before sending, so the field is already set when
                        // the handler receives the message.
                        saveDiabetesRelatives();
                        ((RiskActivity) activity).handler.sendMessageDelayed(msg, 0);
                    }
                }
                break;
            case R.id.rl_self:
                // Sets the row's selection to the inverse of the old checked state before
                // toggling, so row and button end up matching; the flag then copies the new state.
                // Every relative case below follows the same pattern.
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
        // Sets the step 6 title again on every resume, not only in initView.
        title.setText(((RiskActivity) activity).getStepTitle(6));
    }
}
