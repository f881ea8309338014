/*
 * Tests the forgotten-password flow that spans LoginGetVerifyCodeActivity and
 * LoginForgetPwdActivity. The setup clears any leftover user, stubs the code check to succeed with
 * a null body and opens the code screen. toPasswordScreen() requests a code, submits it, waits for
 * the check and for the next activity to be started, then follows it. The reset test expects a
 * reset request whose body carries the code and mobile from the first screen, then a sign-in via
 * /api/token that closes both screens. The mistakes test checks local refusals that send no reset
 * request.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Second flow: LoginGetVerifyCodeActivity, then LoginForgetPwdActivity. */
public class LoginForgetPwdTest extends AppTest {
    private LoginGetVerifyCodeActivity verify;

    @Before
    public void open() {
        leftoverUserCleared();
        backend.ok("/neohealthcloud-user/api/user/code/check", "null");
        verify = launch(LoginGetVerifyCodeActivity.class);
    }

    /**
     * Precondition: the code check stub from the setup must answer, otherwise the next screen
     * never starts and the wait fails.
     */
    private LoginForgetPwdActivity toPasswordScreen() {
        type(verify, R.id.edit_mobile, "13900005555");
        click(verify, R.id.btn_verify_code);
        // The code is requested with type=3, the same type the forgotten-password path of
        // RegisterWithPwdTest sends.
        assertTrue(awaitRequest("/api/user/code").getPath().contains("type=3"));
        type(verify, R.id.edit_verify_code, "246810");
        click(verify, R.id.btn_submit);
        awaitRequest("/api/user/code/check");
        // The next screen starts only after the check answer arrives; peekNextStartedActivity()
        // looks without consuming, so follow() can still take that intent.
        waitUntil("the next screen", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow();
    }

    @Test
    public void resetPasswordThenSignIn() {
        backend.ok("/neohealthcloud-user/api/user/password/reset", "null");
        backend.ok("/neohealthcloud-user/api/token",
                "{\"uid\":\"20005\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13900005555\"}}");
        LoginForgetPwdActivity screen = toPasswordScreen();
        type(screen, R.id.edit_pwd, "Hc2024abcd");
        type(screen, R.id.edit_confirm_pwd, "Hc2024abcd");
        click(screen, R.id.btn_submit);

        RecordedRequest reset = awaitRequest("/api/user/password/reset");
        String body = reset.getBody().readUtf8();
        // The code and mobile typed on the first screen must reach the reset request made from the
        // second.
        assertTrue(body, body.contains("\"verify_code\":\"246810\"") && body.contains("13900005555"));
        awaitRequest("/api/token");
        // A successful reset closes the password screen and the code screen behind it.
        waitUntil("the screens to close", () -> screen.isFinishing() && verify.isFinishing());
        assertEquals("20005", UserManager.getInstance().getCurrentUser().uid);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void mistakesAreRefused() {
        // Six digits keep the code button disabled before the flow starts.
        type(verify, R.id.edit_mobile, "139000");
        assertFalse(verify.findViewById(R.id.btn_verify_code).isEnabled());

        LoginForgetPwdActivity screen = toPasswordScreen();
        // Three characters fail the password rule, so the length toast shows even though both
        // fields match.
        type(screen, R.id.edit_pwd, "abc");
        type(screen, R.id.edit_confirm_pwd, "abc");
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.password_invalidate), latestToast());
        // Only the first field changes, so the confirm field still holds "abc" and the mismatch
        // toast shows.
        type(screen, R.id.edit_pwd, "Hc2024abcd");
        click(screen, R.id.btn_submit);
        assertEquals("两次输入的密码不一致！", latestToast());
        // Settles so any request the clicks might have made is recorded before checking that none
        // was sent.
        settle();
        assertNull(backend.last("/api/user/password/reset"));
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
