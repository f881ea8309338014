/*
 * Covers login with a mobile number and an SMS code. Each test reaches the code screen from the
 * password login screen, carrying over the typed mobile number. One test sends the code request,
 * waits for the countdown, submits the code and checks that the uid comes from the reply. It also
 * checks that the password-login flag is cleared and that the main screen opens. The other shows
 * that a short number gets no code and a short code keeps the next button disabled.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Log in with mobile number and SMS code. */
public class VerifyCodeLoginTest extends AppTest {
    private VerifyCodeLoginActivity screen;

    @Before
    public void open() {
        leftoverUserCleared();
        // Set to true up front, so the later false result shows the SMS login turned it off.
        PreferenceUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "key_has_pwd_login", true);
        PwdLoginActivity pwdLogin = launch(PwdLoginActivity.class);
        type(pwdLogin, R.id.edit_mobile, "13900002222");
        click(pwdLogin, R.id.btn_verifycode_login);
        // The code screen is taken from the intent the password screen started, so it starts with
        // the number typed there.
        screen = follow();
    }

    @Test
    public void smsCodeLoginSignsInAndOpensMain() {
        backend.ok("/neohealthcloud-user/api/token/fast",
                "{\"uid\":\"20003\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13900002222\"}}");
        // Spaces are stripped before comparing, so a grouped display of the number still matches.
        assertEquals("13900002222", ((android.widget.EditText) screen.findViewById(R.id.edit_mobile)).getText().toString().replace(" ", ""));
        click(screen, R.id.tv_sendSms);
        RecordedRequest code = awaitRequest("/api/user/code");
        assertTrue(code.getPath(), code.getPath().contains("mobile=13900002222"));
        // The code is typed only after the countdown view is visible.
        waitUntil("the countdown", () -> screen.findViewById(R.id.rl_count).getVisibility() == View.VISIBLE);

        type(screen, R.id.edit_verifycode, "123456");
        click(screen, R.id.btn_next);
        RecordedRequest login = awaitRequest("/api/token/fast");
        assertTrue(login.getPath(), login.getPath().contains("verify_code=123456"));
        waitUntil("the login to finish", () -> screen.isFinishing());
        assertEquals("20003", UserManager.getInstance().getCurrentUser().uid);
        // The default of true makes a false result prove that the flag was written.
        assertFalse(PreferenceUtils.getBoolean(screen, "key_has_pwd_login", true));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void badMobileGetsNoCode() {
        // Seven digits fail the mobile check, so the send button only shows the wrong-number
        // toast.
        type(screen, R.id.edit_mobile, "1380000");
        click(screen, R.id.tv_sendSms);
        assertEquals("手机号不正确", latestToast());
        type(screen, R.id.edit_verifycode, "12345");
        // A five-digit code keeps the next button disabled.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        settle();
        // Settled first, so a late code request would still be caught.
        assertNull(backend.last("/api/user/code"));
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
