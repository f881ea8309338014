/*
 * Checks the questionnaire's rule that a page left without a choice keeps the user on it with a
 * toast, and that a relative ticked earlier still counts. Each test starts with all known values
 * filled, so the first press from page 0 lands on page 6, the relatives page. nextUntil then walks
 * on with preset answers to the page under test.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import static com.belvalin.hs.healthcloud.patient.module.service.riskassess.RiskAssessTest.page;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.Risk2Result;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The questionnaire's pages keep the user on a page left without a choice. */
public class RiskQuestionsTest extends AppTest {

    /**
     * Set anew for each test by openQuestionnaire.
     */
    private RiskActivity screen;

    @Before
    public void openQuestionnaire() {
        login();
        Risk2Result known = new Risk2Result();
        known.gender = "1";
        known.age = "45";
        known.height = "172";
        known.weight = "70";
        known.waist = "85";
        known.pressure = "120/80";
        screen = launch(RiskActivity.class, new Intent(RuntimeEnvironment.getApplication(), RiskActivity.class)
                .putExtra("risk2Init", known));
        RiskAssessTest.tap(screen, R.id.tv_next);
        assertEquals(6, page(screen));
    }

    /**
     * The loop ends only when target is reached, so each page before target must accept its preset
     * answer.
     */
    private void nextUntil(int target) {
        while (page(screen) < target) {
            RiskAssessTest.tap(screen, R.id.tv_next);
        }
    }

    @Test
    public void relativesYesWithoutWhoStays() {
        // Choosing yes without ticking a relative leaves the relatives page without a choice.
        RiskAssessTest.tap(screen, R.id.rl_yes);
        RiskAssessTest.tap(screen, R.id.tv_next);
        assertEquals("请选择至少一项", latestToast());
        assertEquals(6, page(screen));
    }

    @Test
    public void relativeTickedBeforeNoAndYesAgainCounts() {
        RiskAssessTest.tap(screen, R.id.rl_yes);
        // The father is ticked, then no is chosen, then yes again; the earlier tick is kept and
        // lets the page pass on to 7.
        RiskAssessTest.tap(screen, R.id.rl_father);
        RiskAssessTest.tap(screen, R.id.rl_no);
        RiskAssessTest.tap(screen, R.id.rl_yes);
        RiskAssessTest.tap(screen, R.id.tv_next);
        assertEquals(7, page(screen));
    }

    @Test
    public void tasteWithoutChoiceStays() {
        nextUntil(12);
        RiskAssessTest.tap(screen, R.id.rl_option4); // unticks the preset "normal"
        RiskAssessTest.tap(screen, R.id.tv_next);
        assertEquals("请选择一项", latestToast());
        assertEquals(12, page(screen));
    }

    @Test
    public void medicalHistoryWithoutChoiceStays() {
        nextUntil(17);
        RiskAssessTest.tap(screen, R.id.rl_option6); // unticks the preset "none"
        RiskAssessTest.tap(screen, R.id.tv_next);
        assertEquals("请选择一项", latestToast());
        assertEquals(17, page(screen));
    }
}
