/*
 * Tests registering and resetting a forgotten password, which share RegisterWithPwdActivity opened
 * from the password login screen. btn_register leads to a code request with type=1, and
 * btn_forget_pwd to one with type=3. fill() opens the screen with the given button, requests a
 * code for a fixed mobile and fills code and passwords, leaving the submit to the test.
 * Registration expects a POST with code and mobile. The reset path expects a code check, a reset
 * POST and a sign-in that closes both screens. The mistakes test walks through each local refusal
 * and checks that no register request is sent.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Register and forgotten password, both on RegisterWithPwdActivity reached from the login screen. */
public class RegisterWithPwdTest extends AppTest {
    /**
     * One answer serves both the register and the token stub; its mobile matches the one fill()
     * types.
     */
    private static final String LOGIN = "{\"uid\":\"20004\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13900003333\"}}";
    private PwdLoginActivity login;

    @Before
    public void open() {
        leftoverUserCleared();
        login = launch(PwdLoginActivity.class);
        nextIntent(); // the tutorial of a fresh install
    }

    /**
     * The button decides the mode of the screen; the code request it triggers is awaited by the
     * caller, not here.
     */
    private RegisterWithPwdActivity fill(int button, String pwd, String confirm) {
        click(login, button);
        RegisterWithPwdActivity screen = follow();
        type(screen, R.id.edit_mobile, "13900003333");
        click(screen, R.id.btn_verify_code);
        type(screen, R.id.edit_verify_code, "654321");
        type(screen, R.id.edit_pwd, pwd);
        type(screen, R.id.edit_confirm_pwd, confirm);
        return screen;
    }

    @Test
    public void registerSendsCodeAndAccount() {
        backend.ok("/neohealthcloud-user/api/user/registe", LOGIN);
        RegisterWithPwdActivity screen = fill(R.id.btn_register, "Hc2024abcd", "Hc2024abcd");
        assertTrue(awaitRequest("/api/user/code").getPath().contains("type=1"));
        click(screen, R.id.btn_next);

        RecordedRequest request = awaitRequest("/api/user/registe");
        assertEquals("POST", request.getMethod());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"verify_code\":\"654321\"") && body.contains("13900003333"));
        waitUntil("the register screen to close", screen::isFinishing);
        // The default is true, so false proves registering wrote the flag.
        assertFalse(PreferenceUtils.getBoolean(screen, "key_isfirst_login", true));
    }

    @Test
    public void forgottenPasswordResetsAndSignsIn() {
        backend.ok("/neohealthcloud-user/api/user/code/check", "null");
        backend.ok("/neohealthcloud-user/api/user/password/reset", "null");
        backend.ok("/neohealthcloud-user/api/token", LOGIN);
        // The forgotten-password path starts with the mobile also typed on the login screen.
        type(login, R.id.edit_mobile, "13900003333");
        RegisterWithPwdActivity screen = fill(R.id.btn_forget_pwd, "Hc2024abcd", "Hc2024abcd");
        assertTrue(awaitRequest("/api/user/code").getPath().contains("type=3"));
        click(screen, R.id.btn_next);

        // The code is checked before the reset is posted, with the code in the query.
        assertTrue(awaitRequest("/api/user/code/check").getPath().contains("verify_code=654321"));
        RecordedRequest reset = awaitRequest("/api/user/password/reset");
        assertEquals("POST", reset.getMethod());
        awaitRequest("/api/token");
        waitUntil("the main screen", screen::isFinishing);
        // A successful reset closes the login screen as well as the reset screen.
        assertTrue(login.isFinishing());
        assertEquals("20004", UserManager.getInstance().getCurrentUser().uid);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void mistakesAreRefusedBeforeAnyAccountRequest() {
        click(login, R.id.btn_register);
        RegisterWithPwdActivity screen = follow();
        // Six digits are refused by a toast when a code is requested.
        type(screen, R.id.edit_mobile, "139000");
        click(screen, R.id.btn_verify_code);
        assertEquals("手机号不正确", latestToast());

        // The whole input is dropped, not only the Chinese characters, so the field stays empty.
        type(screen, R.id.edit_pwd, "密码Ab123456");
        assertEquals("", ((android.widget.EditText) screen.findViewById(R.id.edit_pwd)).getText().toString());

        // fill() opens a fresh screen from the login screen; "short1" is six characters and fails
        // the password rule.
        screen = fill(R.id.btn_register, "short1", "short1");
        click(screen, R.id.btn_next);
        assertEquals(screen.getString(R.string.password_invalidate), latestToast());

        // Confirm is typed first and then the password, and they differ only in the last
        // character.
        type(screen, R.id.edit_confirm_pwd, "Hc2024abce");
        type(screen, R.id.edit_pwd, "Hc2024abcd");
        click(screen, R.id.btn_next);
        assertEquals("两次输入的密码不一致！", latestToast());

        // Passes length and match, but shows the password warning dialog instead of sending the
        // request.
        type(screen, R.id.edit_pwd, "abcd1234");
        type(screen, R.id.edit_confirm_pwd, "abcd1234");
        click(screen, R.id.btn_next);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(screen.getString(R.string.notice_password_leak),
                ((android.widget.TextView) warning.findViewById(R.id.tv_confirm_msg)).getText().toString());
        // Settles so a register request, had one been sent, is recorded before checking there is
        // none.
        settle();
        assertNull(backend.last("/api/user/registe"));
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
