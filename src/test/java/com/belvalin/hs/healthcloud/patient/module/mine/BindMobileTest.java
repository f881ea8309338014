/*
 * Tests changing the bound mobile. open() signs in, goes from the profile's mobile row to the
 * verify-code screen, requests a type=4 code, submits 445566, and follows to BindMobileActivity
 * once the check returns. The bind test asks for a type=5 code for the new number and submits
 * 778899. The update POST must carry both codes; after that the profile must open, with the new
 * number in UserManager and in UserStore. The other test checks local refusals that send nothing.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Change the bound mobile from the profile (GetVerifyCodeActivity type 2, then BindMobileActivity). */
public class BindMobileTest extends AppTest {
    private BindMobileActivity screen;

    @Before
    public void open() {
        leftoverUserCleared();
        login();
        // The code check is answered with a null body, and the flow has to move on with it.
        backend.ok("/neohealthcloud-user/api/user/code/check", "null");
        UserInfoActivity info = launch(UserInfoActivity.class);
        click(info, R.id.ll_mobile);
        GetVerifyCodeActivity verify = follow();
        click(verify, R.id.btn_verify_code);
        assertTrue(awaitRequest("/api/user/code").getPath().contains("type=4"));
        type(verify, R.id.edit_verify_code, "445566");
        click(verify, R.id.btn_submit);
        awaitRequest("/api/user/code/check");
        // The bind screen opens only after the check request returns, so the test polls for it.
        waitUntil("the next screen", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        screen = follow();
        // Clearing the recorded requests leaves only the calls made on the bind screen for each
        // test.
        backend.requests.clear();
    }

    @Test
    public void newMobileIsBound() {
        backend.ok("/neohealthcloud-user/api/user/mobile/update", "{\"mobile\":\"13700001234\"}");
        type(screen, R.id.edit_mobile, "13700001234");
        click(screen, R.id.btn_verify_code);
        RecordedRequest code = awaitRequest("/api/user/code");
        assertTrue(code.getPath(), code.getPath().contains("mobile=13700001234") && code.getPath().contains("type=5"));
        type(screen, R.id.edit_verify_code, "778899");
        click(screen, R.id.btn_submit);

        RecordedRequest request = awaitRequest("/api/user/mobile/update");
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        // The old code from open() and the new one must both reach the server in the same request.
        assertTrue(body, body.contains("\"old_verify_code\":\"445566\"") && body.contains("\"new_verify_code\":\"778899\""));
        // nextIntentClass only peeks and does not consume the intent, so the poll can repeat until
        // the profile intent is there.
        waitUntil("the profile to open", () -> UserInfoActivity.class.getName().equals(
                String.valueOf(nextIntentClass())));
        assertEquals("13700001234", UserManager.getInstance().getCurrentUser().mobile);
        assertEquals("13700001234", new UserStore().getUser().mobile);
    }

    @Test
    public void badMobileAndEmptyCodeAreRefused() {
        type(screen, R.id.edit_mobile, "1370000");
        click(screen, R.id.btn_verify_code);
        assertEquals("请输入正确的手机号！", latestToast());
        type(screen, R.id.edit_mobile, "13700001234");
        // A valid mobile with no code must be refused before any request.
        click(screen, R.id.btn_submit);
        assertEquals("验证码不能为空！", latestToast());
        settle();
        assertNull(backend.last("/api/user/mobile/update"));
    }

    private static String nextIntentClass() {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Returns null while nothing has been started, so the waiting condition stays false
        // instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
