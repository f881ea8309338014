/*
 * Tests the audit result screen reached from the choose screen. auditFor() answers the status
 * request for member 20001 with a name, an ID and the given status fields. It then launches the
 * choose screen and follows the activity it starts once it finishes. A refused audit that can be
 * resubmitted must offer re-verification, which starts the adult form with the member id and
 * finishes the audit screen. An audit still in review must offer unbinding through a confirm
 * dialog and a PUT.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** A member's real-name audit result, with re-verification or unbinding. */
public class FamilyMembersAuditResultTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    /** The audit screen the status check opens for an adult member with this status. */
    private static FamilyMembersAuditResuleActivity auditFor(String status) {
        // status is spliced in as raw JSON members, so it must be comma-separated pairs without
        // braces.
        backend.ok("/neohealthcloud-user/api/user/verification/submit/info", "{\"uid\":\"20001\",\"identifytype\":\"0\","
                + "\"name\":\"王秀英\",\"idcard\":\"310101196205010024\"," + status + "}");
        FamilyAuthChooseActivity choose = launch(FamilyAuthChooseActivity.class,
                new Intent().putExtra("member_id", "20001").putExtra("member_type", 2));
        awaitRequest("/api/user/verification/submit/info");
        // The choose screen finishing is the sign that it has started the audit screen that
        // follow() returns.
        waitUntil("the audit result", choose::isFinishing);
        return follow();
    }

    @Test
    public void refusedMemberIsSentToVerifyAgain() {
        // success false with can_submit true is the refused case; msg is the reason the screen
        // must show.
        FamilyMembersAuditResuleActivity audit = auditFor("\"success\":false,\"can_submit\":true,\"msg\":\"照片不清晰\"");
        assertTrue(texts(audit).toString(), texts(audit).containsAll(java.util.Arrays.asList("审核未通过", "照片不清晰")));
        click(audit, R.id.btn_reverify);
        Intent again = nextIntent();
        assertEquals(FamilyAuthenticationActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("20001", again.getStringExtra("member_id"));
        // key_is_authent is checked only for presence, not for its value.
        assertTrue(again.hasExtra("key_is_authent") && audit.isFinishing());
    }

    @Test
    public void memberUnderReviewCanBeUnbound() {
        backend.ok("/neohealthcloud-user/api/family/member", "null");
        // success false with can_submit false is expected to be shown as under review.
        FamilyMembersAuditResuleActivity audit = auditFor("\"success\":false,\"can_submit\":false");
        assertTrue(texts(audit).toString(), texts(audit).containsAll(java.util.Arrays.asList("审核中", "王秀英",
                audit.getString(R.string.auth_checking_reason_adult))));
        click(audit, R.id.btn_unbind);
        // The confirm message uses the name from the status answer.
        assertEquals("确定要与王秀英解除绑定吗？", dialogMessage());
        confirm();
        RecordedRequest unbind = awaitRequest("/api/family/member");
        assertEquals("PUT", unbind.getMethod());
        assertTrue(unbind.getBody().readUtf8().contains("member_id=20001"));
        waitUntil("the screen to close", audit::isFinishing);
    }
}
