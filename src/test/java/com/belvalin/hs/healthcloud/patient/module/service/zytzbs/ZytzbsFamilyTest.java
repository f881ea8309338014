/*
 * Opens a family member's constitution service, which goes to the member's history screen. That
 * screen asks for the latest result with id 0 and for the history, both under the member's uid.
 * Redoing the test from there submits 33 answers under the member's uid. The member's result
 * screen then shows the new constitution with no history entry.
 */
package com.belvalin.hs.healthcloud.patient.module.service.zytzbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.MemberServiceScreens;
import com.belvalin.hs.healthcloud.patient.module.family.detail.ZytzbsFamilyHistoryActivity;
import java.util.Arrays;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** For a family member: the member's constitution, its history and a new test for the member. */
public class ZytzbsFamilyTest extends MemberServiceScreens {

    @Test
    public void membersConstitutionIsShownAndRetested() {
        backend.ok(ZytzbsTest.P + "result", "[{\"id\":\"9001\",\"physical\":\"阳虚质\"}]");
        backend.ok(ZytzbsTest.P + "history", "{\"content\":[{\"id\":\"9001\",\"type\":\"阳虚质\",\"time\":\"2018-03-08\"}],\"more\":false}");
        startMemberService("中医体质辨识");
        waitUntil("the member's history", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Clearing the recorded requests drops those made before the history screen, so the next
        // awaited result request is the history screen's own.
        backend.requests.clear();
        ZytzbsFamilyHistoryActivity history = follow();
        RecordedRequest physique = awaitRequest(ZytzbsTest.P + "result");
        assertEquals("20001", physique.getRequestUrl().queryParameter("uid"));
        assertEquals("0", physique.getRequestUrl().queryParameter("id"));
        waitUntil("the history", () -> texts(history).containsAll(Arrays.asList("阳虚质", "2018-03-08")));
        // The history request has arrived by now, since its texts are already shown.
        assertEquals("20001", backend.last(ZytzbsTest.P + "history").getRequestUrl().queryParameter("uid"));

        click(history, R.id.ll_redone);
        ZytzbsActivity test = follow();
        ZytzbsTest.answer(test, 33);
        // The submit answer is set after answering, before the finish press sends it.
        backend.ok(ZytzbsTest.P + "submit", "[{\"physical\":\"平和质\"}]");
        click(test, R.id.btn_finish);
        ZytzbsjgActivity result = follow();
        // The form body starts with the member's uid and then the answers.
        assertTrue(awaitRequest(ZytzbsTest.P + "submit").getBody().readUtf8().startsWith("uid=20001&answer="));
        waitUntil("the member's result", () -> texts(result).contains("平和质"));
        // A member's result offers no history.
        assertFalse(texts(result).contains("历史"));
    }
}
