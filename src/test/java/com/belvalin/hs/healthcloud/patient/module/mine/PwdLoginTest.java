/*
 * Tests password login on PwdLoginActivity. The setup clears any user the app start brought back
 * and then launches the screen. The success test expects a GET to /api/token with the mobile in
 * the query, then checks that the screen finishes and the current user takes uid 20002 from the
 * stub. It also checks that the password-login preference is set and MainActivity starts. The
 * failure test checks that a short mobile disables login and that a short password is refused by a
 * toast without any request.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** Log in with mobile number and password. */
public class PwdLoginTest extends AppTest {
    private PwdLoginActivity screen;

    @Before
    public void open() {
        leftoverUserCleared();
        screen = launch(PwdLoginActivity.class);
    }

    @Test
    public void passwordLoginSignsInAndOpensMain() {
        backend.ok("/neohealthcloud-user/api/token",
                "{\"uid\":\"20002\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13900001111\",\"nick_name\":\"小红\"}}");
        type(screen, R.id.edit_mobile, "13900001111");
        type(screen, R.id.edit_pwd, "abc12345");
        click(screen, R.id.btn_next);

        RecordedRequest request = awaitRequest("/api/token");
        // The credentials go in the query of a GET, so the mobile is looked for in the path.
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().contains("mobile=13900001111"));
        waitUntil("the login to finish", () -> screen.isFinishing());
        assertEquals("20002", UserManager.getInstance().getCurrentUser().uid);
        // The default is false, so true proves the login wrote the flag.
        assertTrue(PreferenceUtils.getBoolean(screen, "key_has_pwd_login", false));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void badMobileKeepsLoginDisabledAndShortPasswordIsRefused() {
        // Four digits keep the button disabled even with a valid password.
        type(screen, R.id.edit_mobile, "1234");
        type(screen, R.id.edit_pwd, "abc12345");
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());

        type(screen, R.id.edit_mobile, "13900001111");
        // Three characters pass the mobile gate but fail the password rule when clicked.
        type(screen, R.id.edit_pwd, "123");
        click(screen, R.id.btn_next);
        assertEquals(screen.getString(R.string.password_invalidate), latestToast());
        // Settles so a request, had one been made, is recorded before checking there is none.
        settle();
        assertNull(backend.last("/api/token"));
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
