/*
 * Drives the family member info screen against a stubbed backend. Each test opens the screen
 * through open(), which checks that the member id reaches the familyInfo request and waits for the
 * rendered height before returning. The tests then edit the nickname, turn on record access, or
 * unbind the member, and check the method and body of the request that results. For member 20001
 * the tests set no familyInfo answer of their own. The access test first overrides familyInfo with
 * a member who is not standalone and has no access yet.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import static com.belvalin.hs.healthcloud.patient.module.family.FamilyScreens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** A member's information: editing it, sharing record access, ending the relation. */
public class FamilyMemberInfoTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    private static FamilyMemberInfoActivity open(String memberId) {
        // The member id travels as the member_id extra; the assertion below expects the screen to
        // forward it as the memberId query parameter.
        FamilyMemberInfoActivity screen = launch(FamilyMemberInfoActivity.class, new Intent().putExtra("member_id", memberId));
        assertTrue(awaitRequest("/api/family/familyInfo").getPath().contains("memberId=" + memberId));
        // Waits for the height with its unit (an answer height of 158 shows as 158cm) so callers
        // only act once the data is bound to the views.
        waitUntil("the member's data", () -> texts(screen).contains("158cm"));
        return screen;
    }

    @Test
    public void nicknameIsSavedForTheMember() {
        // Stubbed before open() so the save is answered as soon as the dialog is confirmed.
        backend.ok("/neohealthcloud-user/api/family/memberFamilyInfoUpdate", "null");
        FamilyMemberInfoActivity screen = open("20001");
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("老妈", "妈妈", "女", "55kg", "1962-05-01")));
        // Cleared so the awaits below match only requests the edit causes, not the initial
        // familyInfo load.
        backend.requests.clear();
        click(screen, R.id.rl_nickname);
        ((EditText) dialog().findViewById(R.id.et_content)).setText("阿妈");
        confirm();
        RecordedRequest save = awaitRequest("/api/family/memberFamilyInfoUpdate");
        assertEquals("POST", save.getMethod());
        String body = save.getBody().readUtf8();
        // The body must carry the signed-in user's uid, 10001, next to the member's id and the new
        // nickname.
        assertTrue(body, body.contains("\"memberId\":\"20001\"") && body.contains("\"nickname\":\"阿妈\"")
                && body.contains("\"uid\":\"10001\""));
        // The screen is expected to load familyInfo again after a successful save; this await
        // fails the test if it does not.
        awaitRequest("/api/family/familyInfo");
    }

    @Test
    public void recordAccessIsSharedWithAMemberWithAnAccount() {
        backend.ok("/neohealthcloud-user/api/family/familyInfo", "{\"relation_name\":\"爱人\",\"nickname\":\"阿芳\","
                + "\"height\":\"158\",\"age\":\"36\",\"isStandalone\":false,\"isAccess\":false}");
        backend.ok("/neohealthcloud-user/api/family/member/access/record", "null");
        FamilyMemberInfoActivity screen = open("20002");
        ToggleButton access = (ToggleButton) screen.findViewById(R.id.btn_readable);
        // The answer's isAccess false should leave the switch off, and for this member the test
        // expects it to be shown.
        assertTrue(access.isShown() && !access.isOn());
        access.performClick();
        String body = awaitRequest("/api/family/member/access/record").getBody().readUtf8();
        assertTrue(body, body.contains("member_id=20002") && body.contains("record_readable=true"));
        // Waits because the switch may turn on only after the access answer has been handled.
        waitUntil("the switch to turn on", access::isOn);
    }

    @Test
    public void memberIsUnboundAfterConfirming() {
        backend.ok("/neohealthcloud-user/api/family/member", "null");
        FamilyMemberInfoActivity screen = open("20001");
        click(screen, R.id.btn_unbind);
        // The nickname 老妈 from the loaded data is part of the confirm message.
        assertEquals("是否解除与 老妈 的家庭关系？", dialogMessage());
        confirm();
        RecordedRequest unbind = awaitRequest("/api/family/member");
        assertEquals("PUT", unbind.getMethod());
        String body = unbind.getBody().readUtf8();
        assertTrue(body, body.contains("member_id=20001") && body.contains("uid=10001"));
        waitUntil("the screen to close", screen::isFinishing);
    }
}
