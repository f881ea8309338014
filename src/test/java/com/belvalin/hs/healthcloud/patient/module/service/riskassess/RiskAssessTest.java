/*
 * Drives the risk assessment screens of a signed-in user against answers set on the backend for
 * each path. It covers a first assessment from the choice screen through the intro and the paged
 * questionnaire to the submitted answers and the result, then a questionnaire started with empty
 * known data, then a latest result opened from an existing record along with its history list.
 * Each screen the app starts is brought up with follow(). tap() presses views on whichever
 * questionnaire page is current and idles the main looper, so each press takes effect before the
 * next.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.module.service.ServiceViews;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;

/** The risk assessment questionnaire from its entry to the result, and its history. */
public class RiskAssessTest extends AppTest {
    /**
     * Path prefix shared by the assessment requests; the other risk tests import it, so a change
     * here moves them all.
     */
    static final String P = "/neohealthcloud-user/api/assess/";

    @Before
    public void signIn() {
        // The stored user's uid, 10001, is the uid the submitted answers must carry.
        login();
    }

    /** Presses the view with this id on the page the questionnaire shows. */
    static void tap(RiskActivity screen, int id) {
        // Only the fragment of the current page is searched, so an id that exists on several pages
        // hits the one shown.
        Risk2ViewPager pager = screen.findViewById(R.id.viewPager);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(id).performClick();
        // Idling lets the click's posted work, such as a page change, run before the caller reads
        // page().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The zero-based index of the page shown, read off the pager.
     */
    static int page(RiskActivity screen) {
        return ((Risk2ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Test
    public void firstAssessmentIsAnsweredAndItsResultShown() {
        // An empty history makes the choice screen go to the intro rather than to a past result.
        backend.ok(P + "history", "{\"content\":[],\"more\":false}");
        String result = "{\"id\":\"302\",\"risk\":\"1-2\",\"age\":\"45\",\"isOverWeight\":\"true\","
                + "\"isHypertension\":\"false\",\"isFat\":\"false\",\"hasFamilyHistory\":\"true\",\"needMovement\":\"false\",\"needAmendLife\":\"false\"}";
        backend.ok(P + "submit", result);
        backend.ok(P + "detail", result); // the result page loads the new record again
        launch(RiskChooseActivity.class);
        awaitRequest(P + "history");
        // Waits until a screen start has been requested without consuming it, so follow() can take
        // it next.
        waitUntil("the assessment intro", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RiskAssessActivity intro = follow();
        waitUntil("the count", () -> texts(intro).contains("12846"));
        click(intro, R.id.btn_start);
        // Pressing start asks for the known base data before the questionnaire opens.
        awaitRequest(P + "preData");
        waitUntil("the questionnaire", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RiskActivity screen = follow();

        tap(screen, R.id.ll_yes);
        tap(screen, R.id.tv_next);
        assertEquals(5, page(screen)); // gender, age, height and weight are known
        tap(screen, R.id.tv_next);     // waist 85 cm
        tap(screen, R.id.rl_yes);      // diabetes in the family: the father
        tap(screen, R.id.rl_father);
        tap(screen, R.id.tv_next);
        // Pages 7 to 10 keep their preset answers.
        while (page(screen) < 11) {
            tap(screen, R.id.tv_next);
        }
        // This pick is where the submitted eatHabits of 3 comes from.
        tap(screen, R.id.rl_option3);  // the third eating habit
        // Page 19 is the last page, and the press after it submits.
        while (page(screen) < 19) {
            tap(screen, R.id.tv_next);
        }
        tap(screen, R.id.tv_next);

        RecordedRequest submit = awaitRequest(P + "submit");
        assertEquals("POST", submit.getMethod());
        JSONObject answers = JSON.parseObject(submit.getBody().readUtf8());
        assertEquals("10001", answers.getString("uid"));
        assertEquals("1", answers.getString("isOneself"));
        assertEquals("45", answers.getString("age"));
        assertEquals("85", answers.getString("waist"));
        assertEquals("4", answers.getString("diabetesRelatives"));
        assertEquals("0", answers.getString("strokeRelatives"));
        assertEquals("3", answers.getString("eatHabits"));
        assertEquals("4", answers.getString("femaleMedicalHistory"));

        // The questionnaire closes itself once it has started the result screen, so its finishing
        // marks the result as ready to follow.
        waitUntil("the result", screen::isFinishing);
        RiskResultActivity shown = follow();
        // The result screen asks for the record by the id the submit answered, 302.
        assertEquals("302", awaitRequest(P + "detail").getRequestUrl().queryParameter("id"));
        // Gives the detail answer time to arrive and fill the screen before its texts are read.
        settle();
        // Putting all texts in the message shows what the screen held if the check fails.
        assertTrue(texts(shown).toString(), texts(shown).containsAll(Arrays.asList("您疑似以下风险人群", "糖尿病", "3项异常指标")));
    }

    @Test
    public void emptyKnownAnswersAreAskedAfterTheGender() {
        // Every known value is an empty string, which the questionnaire must treat as unknown.
        Risk2Result known = new Risk2Result();
        known.gender = "";
        known.age = "";
        known.height = "";
        known.weight = "";
        known.waist = "";
        known.pressure = "";
        RiskActivity screen = launch(RiskActivity.class, new Intent(RuntimeEnvironment.getApplication(), RiskActivity.class)
                .putExtra("risk2Init", known));
        tap(screen, R.id.tv_next);
        // From page 0 the next press goes to page 1, the gender page, instead of skipping ahead as
        // it does with filled data.
        assertEquals(1, page(screen));
        tap(screen, R.id.rb_man);
        tap(screen, R.id.tv_next);
        assertEquals(2, page(screen)); // the age is asked, not sent empty
    }

    @Test
    public void latestResultOpensAndHistoryListsPastOnes() {
        // A history with one record makes the choice screen load that record's detail and open its
        // result directly.
        backend.ok(P + "history", "{\"content\":[{\"id\":\"301\",\"risk\":\"1-2\",\"assesstime\":\"2018-05-10\"}],\"more\":false}");
        backend.ok(P + "detail", "{\"id\":\"301\",\"risk\":\"1-2,2-2\",\"age\":\"45\",\"isOverWeight\":\"true\",\"isFat\":\"true\"}");
        launch(RiskChooseActivity.class);
        assertEquals("301", awaitRequest(P + "detail").getRequestUrl().queryParameter("id"));
        waitUntil("the result", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RiskResultActivity result = follow();
        waitUntil("the result text", () -> texts(result).contains("您疑似以下风险人群"));
        assertTrue(texts(result).toString(), texts(result).containsAll(Arrays.asList("糖尿病", "高血压", "3项异常指标")));

        // Taps the text, which passes the tap to its nearest clickable parent.
        tap(result, "历史");
        RiskAssessHistoryActivity history = follow();
        waitUntil("the list", () -> texts(history).containsAll(Arrays.asList("2018-05-10", "风险人群")));
        // The detail answer is replaced before the row is tapped, so the past result shows this
        // record rather than the one set above.
        backend.ok(P + "detail", "{\"id\":\"301\",\"risk\":\"0\",\"age\":\"35\",\"assesstime\":\"2018-05-10\"}");
        // Row 0 is the only record in the list.
        ServiceViews.tapRow(history.findViewById(R.id.recycler_view), 0);
        waitUntil("the past result", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RiskResultActivity past = follow();
        waitUntil("the past result text", () -> texts(past).contains("您风险趋向于“0”, 属于正常人群"));
    }
}
