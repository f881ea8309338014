/*
 * Renders a vote's items as a single-choice list and sends the chosen item to the hosting screen.
 * The constructor inflates the layout and wires the submit button, then populateChoices adds one
 * row per item with a divider between rows. Row and radio-button taps both go to selectChoice,
 * which checks the tapped row's button, unchecks the rest, and stores that item's id in
 * selectedItemId. Submit forwards vote.voteId and selectedItemId to
 * TopicDetailActivity.submitVote.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicDetail;
import com.belvalin.hs.healthcloud.patient.view.AnimRadioButton;

import java.util.ArrayList;
import java.util.List;

public class TopicVoteChoiceView extends LinearLayout {
    private TopicDetail.Vote vote;
    private LinearLayout voteContainer;
    private Button submitButton;
    /**
     * Holds the rows' radio buttons in item order, so a row's integer tag indexes straight into
     * this list.
     */
    private List<AnimRadioButton> radioButtons = new ArrayList<>();
    private String selectedItemId;

    public TopicVoteChoiceView(Context context, TopicDetail.Vote vote) {
        super(context);
        this.vote = vote;
        initChoiceViews(context);
    }

    private void initChoiceViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_vote_choice, this);
        voteContainer = (LinearLayout) findViewById(R.id.rg_topic_vote);
        submitButton = (Button) findViewById(R.id.btn_vote_submit);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting does nothing unless the view was built with a TopicDetailActivity
                // context and a non-null vote. If no row has been tapped, selectedItemId is still
                // null when it is passed on.
                if(context instanceof TopicDetailActivity && vote!=null){
                    ((TopicDetailActivity)context).submitVote(vote.voteId,selectedItemId);
                }
            }
        });
        populateChoices();
    }

    private void populateChoices() {
        // A null or empty vote leaves the container with no rows.
        if (vote == null || vote.voteItems == null || vote.voteItems.isEmpty()) return;

        for (int i = 0; i < vote.voteItems.size(); i++) {
            TopicDetail.Vote.VoteItem voteItem = vote.voteItems.get(i);
            final RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_topic_vote_choice, voteContainer, false);
            TextView tvVote = (TextView) itemLayout.findViewById(R.id.tv_vote);
            AnimRadioButton arbVote = (AnimRadioButton) itemLayout.findViewById(R.id.arb_vote);

            arbVote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The radio button passes its parent row rather than itself, because
                    // selectChoice reads the row's tag and child.
                    selectChoice(itemLayout);
                }
            });

            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChoice(v);
                }
            });

            // Adds the index to the inflated id so that each row's radio button gets a different
            // id.
            arbVote.setId(arbVote.getId() + i);
            arbVote.setTag(voteItem);
            // The tag stores the index into radioButtons. Dividers therefore do not shift the
            // lookup, even though they are children of the same container.
            itemLayout.setTag(i);
            radioButtons.add(arbVote);
            tvVote.setText(voteItem.itemContent);
            voteContainer.addView(itemLayout);
            // A divider is placed between rows only, so three items give two dividers.
            if (i != vote.voteItems.size() - 1) {
                View divider = LayoutInflater.from(getContext()).inflate(R.layout.common_divider, voteContainer, false);
                voteContainer.addView(divider);
            }
        }
    }

    private void selectChoice(View v) {
        // Assumes the radio button is the row's second child in item_topic_vote_choice.
        AnimRadioButton arbVote = (AnimRadioButton) ((RelativeLayout) v).getChildAt(1);
        if (arbVote != null) {
            for (int index = 0, size = radioButtons.size(); index < size; index++) {
                AnimRadioButton radioButton = radioButtons.get(index);
                if ((Integer) v.getTag() == index) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                // Every radio button is disabled after the first selection, whichever row was
                // tapped.
                radioButton.setEnabled(false);
            }
            // The VoteItem was attached to the radio button in populateChoices. Its itemId becomes
            // the value that submit sends.
            TopicDetail.Vote.VoteItem voteItem = (TopicDetail.Vote.VoteItem) arbVote.getTag();
            if(voteItem!=null){
                selectedItemId = voteItem.itemId;
            }
        }
    }
}
