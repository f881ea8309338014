/*
 * Lets a question page hand its chosen answer and question index to the host.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.feedback;

public interface FeedbackCallback {

    void onFeedbackAnswer(int questionNum, String answer);
}
