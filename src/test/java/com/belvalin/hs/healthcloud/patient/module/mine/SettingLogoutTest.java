/*
 * Drives the logout path of the settings screen, from a signed-in user to the password login
 * screen. Any user left from an earlier test is cleared first, then a user is logged in and the
 * logout button is pressed. After the prompt is confirmed, the test checks that the logout request
 * is a DELETE with the uid header. It then checks that the session and the stored user are gone,
 * that the saved mobile number is kept, and that the next screen started is the password login
 * screen.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;

/** Settings, 退出登录, confirm. */
public class SettingLogoutTest extends AppTest {

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        leftoverUserCleared();
        login();
        // Written before the screen launches, so the logout path reads this key's value from
        // preferences, not from a missing entry.
        PreferenceUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "key_has_pwd_login", true);
        backend.ok("/neohealthcloud-user/api/token/logout", "null");
        SettingActivity screen = launch(SettingActivity.class);
        click(screen, R.id.btn_logout);
        assertEquals("您确定要退出登录？", confirm());

        // Waited for by the tail of the path; the reply above was registered with the
        // /neohealthcloud-user prefix in front of it.
        RecordedRequest request = awaitRequest("/api/token/logout");
        assertEquals("DELETE", request.getMethod());
        // 10001 is the uid that login() signs in, the same value other tests expect in request
        // bodies and queries.
        assertEquals("10001", request.getHeader("uid"));
        waitUntil("the settings to close", screen::isFinishing);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(new UserStore().getUser());
        // Logout removes the user, yet the last mobile number stays in preferences.
        assertEquals("13812345678", PreferenceUtils.getString(screen, "user_mobile"));
        assertEquals(PwdLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        // Pending work from application start is settled first, so a user it restores is cleared
        // afterwards instead of coming back later.
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        // Both the stored user and UserManager's current user are reset, because the logout checks
        // look at each of them separately.
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
