/*
 * Runs a first risk assessment for a family member, started from the member's services. The
 * history request and the submitted answers must carry the member's uid, and the questionnaire
 * opens at the gender page. The result shows the family wording, with the family footer in place
 * of the user's own. The empty history sends the flow straight to the questionnaire, and the
 * result screen then loads the submitted record by its id.
 */
package com.belvalin.hs.healthcloud.patient.module.service.riskassess;

import static com.belvalin.hs.healthcloud.patient.module.service.riskassess.RiskAssessTest.P;
import static com.belvalin.hs.healthcloud.patient.module.service.riskassess.RiskAssessTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.MemberServiceScreens;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** For a family member: a first assessment of the member from the member's page. */
public class RiskFamilyTest extends MemberServiceScreens {

    @Test
    public void membersFirstAssessmentIsSubmittedForTheMember() {
        backend.ok(P + "history", "{\"content\":[],\"more\":false}");
        String result = "{\"id\":\"303\",\"risk\":\"2-3\",\"age\":\"62\",\"isHypertension\":\"true\"}";
        backend.ok(P + "submit", result);
        backend.ok(P + "detail", result); // the result page loads the new record again
        startMemberService("风险评估");
        // The member's uid, 20001, goes with the history request, not the uid login() stores.
        assertEquals("20001", awaitRequest(P + "history").getRequestUrl().queryParameter("uid"));
        // With no past record, the questionnaire is the next screen requested.
        waitUntil("the questionnaire", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        RiskActivity screen = follow();
        assertEquals(1, page(screen)); // the member is asked about from the gender page on
        // Every page up to the last, 19, is passed with its preset answers, and the press after it
        // submits.
        while (page(screen) < 19) {
            RiskAssessTest.tap(screen, R.id.tv_next);
        }
        RiskAssessTest.tap(screen, R.id.tv_next);
        JSONObject answers = JSON.parseObject(awaitRequest(P + "submit").getBody().readUtf8());
        assertEquals("20001", answers.getString("uid"));
        assertEquals("50", answers.getString("age"));

        waitUntil("the result", screen::isFinishing);
        RiskResultActivity shown = follow();
        assertEquals("303", awaitRequest(P + "detail").getRequestUrl().queryParameter("id"));
        settle();
        assertTrue(texts(shown).toString(), texts(shown).containsAll(Arrays.asList("TA疑似", "高血压", "2项异常指标")));
        // For a member's result only the family footer is shown; the user's own footer stays
        // hidden.
        assertTrue(shown.findViewById(R.id.family_result_footer).isShown());
        assertFalse(shown.findViewById(R.id.my_result_footer).isShown());
    }
}
