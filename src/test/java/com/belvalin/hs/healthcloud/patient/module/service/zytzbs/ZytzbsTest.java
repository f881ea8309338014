/*
 * Drives the constitution test for the signed-in user. A first test goes through the guide and 33
 * answers, checks the submitted form, then checks the result. An earlier result opens from the
 * choice screen, and one past result is opened from its history. A history screen whose request
 * fails does not ask again. answer() reads the question number from the screen and picks an option
 * by its parity, so the submitted order can be predicted.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.ServiceViews;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.util.Arrays;
import java.util.Collections;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The TCM constitution test from its entry to the result, and its history. */
public class ZytzbsTest extends AppTest {
    /**
     * Path prefix of the constitution requests, also used by the member test.
     */
    static final String P = "/neohealthcloud-user/api/zytzbs/";

    @Before
    public void signIn() {
        login();
    }

    /**
     * True once a screen start has been requested, without consuming it.
     */
    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Answers the next questions with the fourth and the second option in turn. */
    static void answer(ZytzbsActivity test, int count) {
        for (int i = 0; i < count; i++) {
            String number = ((TextView) test.findViewById(R.id.tv_timu_num)).getText().toString();
            // The number text ends with one extra character. For "01/" the prefix "01" gives 1,
            // which is odd, so the fourth option is pressed, and question 2 gets the second.
            int index = Integer.parseInt(number.substring(0, number.length() - 1));
            ((RadioButton) test.findViewById(index % 2 == 0 ? R.id.rg_rb2 : R.id.rg_rb4)).performClick();
        }
    }

    @Test
    public void thirtyThreeAnswersGiveTheConstitution() {
        // An empty result list sends the choice screen to the guide.
        backend.ok(P + "result", "[]");
        backend.ok(P + "submit", "[{\"physical\":\"气虚质\",\"advice\":{\"care\":\"可常按摩足三里穴\"}}]");
        launch(ZytzbsChooseActivity.class);
        waitUntil("the guide", ZytzbsTest::started);
        ZytzbsGuideActivity guide = follow();
        click(guide, R.id.btn_start);
        ZytzbsActivity test = follow();
        assertTrue(texts(test).contains("01/"));
        // After 32 answers question 33 is shown, but the finish button is not yet.
        answer(test, 32);
        assertTrue(texts(test).contains("33/"));
        assertFalse(test.findViewById(R.id.btn_finish).isShown());
        answer(test, 1);
        click(test, R.id.btn_finish);

        ZytzbsjgActivity result = follow();
        RecordedRequest submit = awaitRequest(P + "submit");
        assertEquals("POST", submit.getMethod());
        // 33 answers alternating from 4 give 16 pairs of "4,2" and a last 4.
        String answers = String.join(",", Collections.nCopies(16, "4,2")) + ",4";
        // The body is form encoded, so each comma of the answer list arrives as %2C.
        assertEquals("uid=10001&answer=" + answers.replace(",", "%2C"), submit.getBody().readUtf8());
        waitUntil("the constitution", () -> texts(result).contains("气虚质"));
        assertTrue(texts(result).contains("可常按摩足三里穴"));
    }

    @Test
    public void earlierResultOpensAndHistoryListsPastOnes() {
        // A stored result makes the choice screen open it directly, asked for with id 0.
        backend.ok(P + "result", "[{\"physical\":\"气虚质\"}]");
        launch(ZytzbsChooseActivity.class);
        waitUntil("the result", ZytzbsTest::started);
        ZytzbsjgActivity result = follow();
        assertEquals("0", awaitRequest(P + "result").getRequestUrl().queryParameter("id"));
        waitUntil("the constitution", () -> texts(result).contains("气虚质"));

        tap(result, "历史");
        ZytzbsHistoryActivity history = follow();
        waitUntil("the list", () -> texts(history).containsAll(Arrays.asList("平和质", "2017-11-20")));
        backend.ok(P + "result", "[{\"physical\":\"平和质\"}]");
        // Row 1 is the second row, and its id has to reach the result request, as the last check
        // shows.
        ServiceViews.tapRow(history.findViewById(R.id.recycle_view), 1);
        ZytzbsjgActivity past = follow();
        waitUntil("the past constitution", () -> texts(past).contains("平和质"));
        assertEquals("573f2bb5a22833e9567f1100", backend.last(P + "result").getRequestUrl().queryParameter("id"));
    }

    @Test
    public void failedHistoryIsAskedOnlyOnce() {
        backend.error(P + "history", 500, "服务器繁忙");
        launch(ZytzbsHistoryActivity.class);
        awaitRequest(P + "history");
        settle();
        // Counting every recorded request to the history path shows the failed request was not
        // repeated.
        assertEquals(1, backend.requests.stream().filter(r -> Backend.pathOf(r).endsWith(P + "history")).count());
    }
}
