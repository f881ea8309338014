/*
 * Second question page of the feedback pager. A tap on one of the four option views turns that
 * option into a number from 1 to 4 and reports it to the host as the answer to question 1.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.patient.R;

public class FeedbackOption2Fragment extends com.belvalin.hs.healthcloud.common.BaseFragment implements View.OnClickListener {

    /**
     * Set to the host activity in initActivity; answers are sent through the base fragment's
     * activity instead.
     */
    FeedbackActivity activity;
    /**
     * Stays 0 until an option is tapped and then keeps the last pick; a tap from an unmapped view
     * reports whatever value it holds.
     */
    public int selectedOption = 0;

    /**
     * For example, txt_option2 sets 2 and reports "2" as answer 1. The host must implement
     * FeedbackCallback, or the cast fails.
     */
    private void onOptionSelected(int viewId) {
        switch (viewId) {
            case R.id.txt_option1:
                selectedOption = 1;
                break;
            case R.id.txt_option2:
                selectedOption = 2;
                break;
            case R.id.txt_option3:
                selectedOption = 3;
                break;
            case R.id.txt_option4:
                selectedOption = 4;
                break;
            default:
                break;
        }
        ((FeedbackCallback) super.activity).onFeedbackAnswer(1, String.valueOf(selectedOption));
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The view is inflated with no parent; the base fragment takes care of adding it.
        return inflater.inflate(R.layout.feedback_fragment2, null, false);
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        activity = (FeedbackActivity) super.activity;
    }

    @Override
    protected void bindListeners() {
        findView(R.id.txt_option1).setOnClickListener(this);
        findView(R.id.txt_option2).setOnClickListener(this);
        findView(R.id.txt_option3).setOnClickListener(this);
        findView(R.id.txt_option4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onOptionSelected(v.getId());
    }
}
