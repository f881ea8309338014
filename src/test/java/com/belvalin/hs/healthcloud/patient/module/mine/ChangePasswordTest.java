/*
 * Tests changing the password from the profile. open() signs in and follows the password row to
 * the verify-code screen. toPasswordScreen requests a code for the signed-in mobile, submits
 * 112233, and follows to ForgetPwdActivity once the check returns. The success test sends matching
 * new passwords and expects four things: a POST carrying the code and the mobile, both screens
 * finishing, the password-login flag set, and MainActivity started. mistakesAreRefused tries an
 * empty code, an empty password, a too-weak password and a mismatched confirmation, none of which
 * may send the update.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Change the password from the profile (GetVerifyCodeActivity type 1, then ForgetPwdActivity). */
public class ChangePasswordTest extends AppTest {
    private GetVerifyCodeActivity verify;

    @Before
    public void open() {
        leftoverUserCleared();
        login();
        // The code check is answered with a null body, and the flow has to move on with it.
        backend.ok("/neohealthcloud-user/api/user/code/check", "null");
        UserInfoActivity info = launch(UserInfoActivity.class);
        click(info, R.id.ll_password);
        verify = follow();
    }

    private ForgetPwdActivity toPasswordScreen() {
        click(verify, R.id.btn_verify_code);
        // The code is requested for the mobile of the signed-in user, 13812345678.
        assertTrue(awaitRequest("/api/user/code").getPath().contains("mobile=13812345678"));
        type(verify, R.id.edit_verify_code, "112233");
        click(verify, R.id.btn_submit);
        awaitRequest("/api/user/code/check");
        // ForgetPwdActivity opens only after the check request returns, so the test polls for it.
        waitUntil("the next screen", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow();
    }

    @Test
    public void newPasswordIsSentAndMainOpens() {
        backend.ok("/neohealthcloud-user/api/user/password/update", "null");
        ForgetPwdActivity screen = toPasswordScreen();
        type(screen, R.id.edit_pwd, "Hc2024abcd");
        type(screen, R.id.edit_confirm_pwd, "Hc2024abcd");
        click(screen, R.id.btn_submit);

        RecordedRequest request = awaitRequest("/api/user/password/update");
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"verify_code\":\"112233\"") && body.contains("13812345678"));
        // Both the password screen and the verify-code screen beneath it must close.
        waitUntil("the screens to close", () -> screen.isFinishing() && verify.isFinishing());
        // The default is false, so a missing write of the flag fails the check.
        assertTrue(PreferenceUtils.getBoolean(screen, "key_has_pwd_login", false));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void mistakesAreRefused() {
        // An empty code is refused on the verify screen, before toPasswordScreen types one in.
        click(verify, R.id.btn_submit);
        assertEquals("验证码不能为空！", latestToast());

        ForgetPwdActivity screen = toPasswordScreen();
        click(screen, R.id.btn_submit);
        assertEquals("请输入密码！", latestToast());
        // Three characters break the password rule, whose message is the password_invalidate
        // string.
        type(screen, R.id.edit_pwd, "abc");
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.password_invalidate), latestToast());
        type(screen, R.id.edit_pwd, "Hc2024abcd");
        // The confirmation differs from the password only in its last character.
        type(screen, R.id.edit_confirm_pwd, "Hc2024abce");
        click(screen, R.id.btn_submit);
        assertEquals("两次输入的密码不一致！", latestToast());
        settle();
        assertNull(backend.last("/api/user/password/update"));
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
