/*
 * Tests the two-screen SMS login for a first-time user. The mobile screen opens
 * FirstVerifyCodeActivity, which asks /api/user/code for a code, and the submitted code goes to
 * /api/token/fast. The setup removes any user brought back by the app start, launches
 * FirstLoginActivity and consumes the tutorial intent. The happy path checks that both screens
 * finish, that the current user takes the uid from the stubbed answer, that the first-login
 * preference is written false and that MainActivity starts. The second test checks that too short
 * a mobile number or code keeps the buttons disabled.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** First login by mobile number and SMS code (FirstLoginActivity, then FirstVerifyCodeActivity). */
public class FirstLoginTest extends AppTest {
    /**
     * Launched anew before each test, after any leftover user has been cleared.
     */
    private FirstLoginActivity screen;

    @Before
    public void open() {
        leftoverUserCleared();
        screen = launch(FirstLoginActivity.class);
        nextIntent(); // the tutorial of a fresh install
    }

    @Test
    public void codeIsSentOnOpenAndLoginOpensMain() {
        backend.ok("/neohealthcloud-user/api/token/fast",
                "{\"uid\":\"20006\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13900006666\"}}");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_third_login).getVisibility());
        type(screen, R.id.edit_mobile, "13900006666");
        click(screen, R.id.btn_next);
        // The code screen the click started; the code request is only awaited after it exists.
        FirstVerifyCodeActivity verify = follow();
        RecordedRequest code = awaitRequest("/api/user/code");
        assertTrue(code.getPath(), code.getPath().contains("mobile=13900006666"));
        // The countdown only shows once the code request has been answered.
        waitUntil("the countdown", () -> verify.findViewById(R.id.rl_count).getVisibility() == View.VISIBLE);

        type(verify, R.id.edit_verifycode, "135790");
        click(verify, R.id.btn_submit);
        RecordedRequest login = awaitRequest("/api/token/fast");
        assertTrue(login.getPath(), login.getPath().contains("verify_code=135790"));
        waitUntil("the login to finish", verify::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("20006", UserManager.getInstance().getCurrentUser().uid);
        // The default is true, so false here proves the app wrote the flag.
        assertFalse(PreferenceUtils.getBoolean(verify, "key_isfirst_login", true));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void badMobileOrShortCodeKeepsButtonsDisabled() {
        // Seven digits against the eleven of a full mobile number keeps the next button disabled.
        type(screen, R.id.edit_mobile, "1390000");
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        type(screen, R.id.edit_mobile, "13900006677");
        click(screen, R.id.btn_next);
        FirstVerifyCodeActivity verify = follow();
        // A four-digit code against the six used above keeps submit disabled.
        type(verify, R.id.edit_verifycode, "1357");
        assertFalse(verify.findViewById(R.id.btn_submit).isEnabled());
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        // Settles first so pending app-start work, such as a /user/info answer that stores the
        // user again, finishes before the clear rather than after it.
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
