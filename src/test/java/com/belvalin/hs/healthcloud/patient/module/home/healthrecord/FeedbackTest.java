/*
 * Runs the health-record feedback survey end to end. The record's feedback icon opens the survey,
 * and one option is tapped on each of four pager pages. The survey then sends one POST carrying
 * the user id and the four answers. After the backend answers with a JSON null, a thank-you dialog
 * appears, and confirming it finishes the survey.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.feedback.FeedbackActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** The health-record feedback survey: four questions, then one submission. */
public class FeedbackTest extends AppTest {

    @Before
    public void signIn() {
        login();
        GestureLockManager.setGestureSkipped(false);
    }

    /** Taps an option on the question page that is showing. */
    private static void answer(FeedbackActivity survey, int page, int option) {
        // The pager moves on after each answer, so the tap waits until this page is the current
        // one.
        waitUntil("question " + (page + 1), () -> ((android.support.v4.view.ViewPager) survey.findViewById(R.id.viewPager)).getCurrentItem() == page);
        // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
        // id>:<position>, so this finds the page's fragment without reaching into the adapter.
        android.view.View pageView = survey.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
        pageView.findViewById(option).performClick();
    }

    @Test
    public void answersTheFourQuestionsAndIsThanked() {
        backend.ok("/neohealthcloud-user/api/health_record/feedback", "null");
        HealthRecordActivity record = launch(HealthRecordActivity.class);
        click(record, R.id.iv_feedback);
        FeedbackActivity survey = follow();
        answer(survey, 0, R.id.txt_option2);
        answer(survey, 1, R.id.txt_option1);
        answer(survey, 2, R.id.txt_option4);
        answer(survey, 3, R.id.txt_option3);

        RecordedRequest request = awaitRequest("/api/health_record/feedback");
        assertEquals("POST", request.getMethod());
        String body = java.net.URLDecoder.decode(request.getBody().readUtf8());
        assertTrue(body, body.contains("uid=10001"));
        // Each option id becomes the answer's number: txt_option2 on page 0 is sent as first=2,
        // and txt_option4 on page 2 as third=4.
        assertTrue(body, body.contains("\"first\":\"2\"") && body.contains("\"second\":\"1\"")
                && body.contains("\"third\":\"4\"") && body.contains("\"fourth\":\"3\""));
        waitUntil("the thanks", () -> dialogMessage() != null && dialogMessage().startsWith("感谢您的反馈"));
        confirm();
        assertTrue(survey.isFinishing());
    }
}
