/*
 * Tests adult member verification for member 20001. signInVerified() marks the signed-in user
 * verified with identifytype 1, saves it and resets the current user. The full path starts on the
 * member info screen, passes through the choose screen's status request and reaches the form.
 * There, a name, an ID number and an uploaded photo must lead to a standaloneVerification POST and
 * a success toast. Other tests open the form directly through form() and leave out one input each,
 * expecting a specific toast and no request. The last test checks that an empty status answer only
 * shows a message.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import static com.belvalin.hs.healthcloud.patient.module.family.FamilyScreens.pickPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.family.FamilyMemberInfoActivity;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Real-name verification of an adult member (name, ID number, one photo). */
public class FamilyAuthenticationTest extends AppTest {

    @Before
    public void signInVerified() {
        User user = login();
        user.verified = true;
        user.identifytype = "1";
        new UserStore().saveUser(user);
        // Reset after saving so the edited user stored above is the one the screens see.
        UserManager.getInstance().resetCurrentUser();
    }

    private static FamilyAuthenticationActivity form() {
        return launch(FamilyAuthenticationActivity.class, new Intent().putExtra("member_id", "20001"));
    }

    @Test
    public void memberIsVerifiedWithNameIdAndPhoto() throws Exception {
        backend.answer("/", "{\"key\":\"id.jpg\",\"hash\":\"Fi1\"}");
        backend.ok("/neohealthcloud-user/api/family/standaloneVerification", "null");
        FamilyMemberInfoActivity info = launch(FamilyMemberInfoActivity.class, new Intent().putExtra("member_id", "20001"));
        waitUntil("the member's data", () -> texts(info).contains("老妈"));
        click(info, R.id.rl_auth);
        FamilyAuthChooseActivity choose = follow();
        // The choose screen asks for the member's verification status with uid set to the member's
        // id, then finishes and starts the form.
        assertTrue(awaitRequest("/api/user/verification/submit/info").getPath().contains("uid=20001"));
        waitUntil("the form", choose::isFinishing);
        FamilyAuthenticationActivity form = follow();

        type(form, R.id.et_real_name, "王秀英");
        type(form, R.id.et_cardID, "310101196205010024");
        click(form, R.id.iv_add_pic);
        pickPhoto(form, "id");
        // The photo upload is a POST to the backend root.
        assertEquals("POST", awaitRequest("/").getMethod());
        // Lets the upload answer be bound before submitting, or the photo check could still
        // refuse.
        settle();
        click(form, R.id.btn_submit);
        RecordedRequest submit = awaitRequest("/api/family/standaloneVerification");
        String body = submit.getBody().readUtf8();
        // The name and photo URL are form-encoded; the photo must point under img.localhost.
        assertTrue(body, body.contains("memberId=20001") && body.contains("idcard=310101196205010024")
                && body.contains("name=%E7%8E%8B%E7%A7%80%E8%8B%B1") && body.contains("photo=http%3A%2F%2Fimg.localhost%2F"));
        waitUntil("the form to close", form::isFinishing);
        assertEquals("提交成功", latestToast());
    }

    private static void submitRefused(FamilyAuthenticationActivity form, String message) {
        click(form, R.id.btn_submit);
        assertEquals(message, latestToast());
        settle();
        // A null last() means no verification request was sent.
        assertNull(backend.last("/api/family/standaloneVerification"));
    }

    @Test
    public void nameIsRequired() {
        FamilyAuthenticationActivity form = form();
        type(form, R.id.et_cardID, "310101196205010024");
        submitRefused(form, "请填写姓名");
    }

    @Test
    public void idNumberIsRequired() {
        FamilyAuthenticationActivity form = form();
        type(form, R.id.et_real_name, "王秀英");
        submitRefused(form, "请填写身份证");
    }

    /**
     * Every earlier input is filled here, so this toast shows that the photo is checked after the
     * name and the ID.
     */
    @Test
    public void photoIsRequired() {
        FamilyAuthenticationActivity form = form();
        type(form, R.id.et_real_name, "王秀英");
        type(form, R.id.et_cardID, "310101196205010024");
        submitRefused(form, "请上传图片");
    }

    @Test
    public void emptyStatusAnswerIsReported() {
        backend.ok("/neohealthcloud-user/api/user/verification/submit/info", "null");
        // member_type 2 with member 20001 is the same start the audit tests use; here the status
        // answer is null.
        launch(FamilyAuthChooseActivity.class,
                new Intent().putExtra("member_id", "20001").putExtra("member_type", 2));
        awaitRequest("/api/user/verification/submit/info");
        waitUntil("the message", () -> "服务器返回结果为空".equals(latestToast()));
        // Nothing is started after the empty answer.
        assertNull(nextIntent());
    }
}
