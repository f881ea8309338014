/*
 * Shows a vote's outcome as one row per item with its text, its vote count and a progress bar. The
 * constructor inflates the layout, and populateResults then builds the rows, with dividers only
 * between them. Each bar animates over 500 ms from 0 to that item's integer share of
 * voteTotalCount.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicDetail;

public class TopicVoteResultView extends LinearLayout {
    private TopicDetail.Vote vote;
    private LinearLayout resultContainer;

    public TopicVoteResultView(Context context, TopicDetail.Vote vote) {
        super(context);
        this.vote = vote;
        initResultViews(context);
    }

    private void initResultViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_vote_result, this);
        resultContainer = (LinearLayout) findViewById(R.id.ll_topic_vote);
        populateResults();
    }

    private void populateResults() {
        // A null or empty vote leaves the result list empty.
        if (vote == null || vote.voteItems == null || vote.voteItems.isEmpty()) return;
        int voteTotalCount = vote.voteTotalCount;
        for (int i = 0; i < vote.voteItems.size(); i++) {
            TopicDetail.Vote.VoteItem voteItem = vote.voteItems.get(i);
            View resultItem = LayoutInflater.from(getContext()).inflate(R.layout.item_topic_vote_result, resultContainer, false);
            TextView tvTopicVote = (TextView) resultItem.findViewById(R.id.tv_topic_vote);
            TextView tvTopicVoteCount = (TextView) resultItem.findViewById(R.id.tv_topic_vote_count);
            final ProgressBar pbTopicVote = (ProgressBar) resultItem.findViewById(R.id.pb_topic_vote);

            tvTopicVote.setText(voteItem.itemContent);
            tvTopicVoteCount.setText(voteItem.voteCount + "票");
            // The share is computed in integer arithmetic and rounded down. Example: 1 vote out of
            // 3 gives 100 * 1 / 3 = 33. A total of 0 yields 0 instead of dividing by zero.
            ValueAnimator progressAnim = ValueAnimator.ofInt(0, voteTotalCount == 0 ? 0 : 100 * voteItem.voteCount / voteTotalCount).setDuration(500);
            progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int progress = (Integer) animator.getAnimatedValue();
                    // The animator produces ints because it was created with ofInt, so the cast to
                    // Integer holds.
                    pbTopicVote.setProgress(progress);
                }
            });
            progressAnim.start();
            resultContainer.addView(resultItem);
            // No divider follows the last row.
            if (i != vote.voteItems.size() - 1) {
                View divider = LayoutInflater.from(getContext()).inflate(R.layout.common_divider, resultContainer, false);
                resultContainer.addView(divider);
            }
        }
    }
}
