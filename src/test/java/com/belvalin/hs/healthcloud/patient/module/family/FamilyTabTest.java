/*
 * Exercises the family tab of the main screen. openFamilyTab() launches the main screen, drops the
 * intents its start fired, switches the pager to the family page and waits for the memberTop load.
 * loads() counts recorded requests whose path ends with a given path, so the tests can check
 * reloads. One test accepts an invitation and expects memberTop and memberOrder to each load a
 * second time, then taps a measurement. The other test holds the memberTop answer until a member
 * tab has opened, then checks that the late overview is not drawn.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** The family tab's overview (members' latest measurements, invitations to answer). */
public class FamilyTabTest extends AppTest {
    /**
     * Set by openFamilyTab(); the tests read it only after that call.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        login();
    }

    private void openFamilyTab() {
        main = launch(MainActivity.class);
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of these jobs
        }
        // Page 1 of the pager is the family tab; turning to it leads to the memberTop request
        // awaited next.
        main.pager.setCurrentItem(1);
        awaitRequest("/api/family/memberTop");
    }

    private int loads(String path) {
        int n = 0;
        for (RecordedRequest r : backend.requests) {
            // Matches the end of the path, so callers can leave out the /neohealthcloud-user
            // prefix.
            n += Backend.pathOf(r).endsWith(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void overviewAcceptsAnInvitationAndOpensAMember() {
        openFamilyTab();
        waitUntil("the family overview", () -> texts(main).contains("李华"));
        assertTrue(backend.last("/api/family/memberOrder").getPath().contains("uid=10001"));
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("李华", "请求添加你为家庭成员",
                "等待对方通过家庭成员申请", "血压", "150/95mmHg", "2024-03-02 08:30", "5.6mmol/L")));
        backend.ok("/neohealthcloud-user/api/family/member/invitation", "null");

        // btn_aggree1 accepts the first invitation; the body must carry invitation 5501,
        // agree=true and read access to records.
        click(main, R.id.btn_aggree1);
        RecordedRequest reply = awaitRequest("/api/family/member/invitation");
        assertEquals("POST", reply.getMethod());
        String body = reply.getBody().readUtf8();
        assertTrue(body, body.contains("invitation_id=5501") && body.contains("agree=true")
                && body.contains("record_readable=true"));
        // Two memberTop loads: one on opening the tab, the second after the accepted invitation.
        waitUntil("the members to reload", () -> loads("/api/family/memberTop") == 2);
        assertEquals(2, loads("/api/family/memberOrder"));
        settle();

        backend.requests.clear();
        // The 150/95mmHg reading belongs to member 20001, so tapping it must open that member's
        // info.
        tap(main.getWindow().getDecorView(), "150/95mmHg");
        assertTrue(awaitRequest("/api/family/memberInfo").getPath().contains("memberId=20001"));
    }

    @Test
    public void overviewAnsweredAfterAMemberTabOpensIsLeftOut() {
        String overview = "/neohealthcloud-user/api/family/memberTop";
        // The held memberTop answer lets a member tab open before the overview arrives.
        backend.hold(overview);
        openFamilyTab();
        tap(main, "爱人");
        assertTrue(awaitRequest("/api/family/memberInfo").getPath().contains("memberId=20002"));
        backend.release(overview);
        waitUntil("the member page", () -> texts(main).contains("BMI"));
        settle();
        // 李华 appears only if the late overview is rendered over the member page.
        assertTrue(texts(main).toString(), !texts(main).contains("李华"));
    }
}
