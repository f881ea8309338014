/*
 * Drives third-party sign-in from the password login screen: one web authorization flow and three
 * platform buttons. Each run clears any leftover user, opens the login screen and consumes the
 * first started intent. A JSON reply for the login endpoint is registered, and the test checks
 * which query parameters reach it. The login screen must then finish, the current uid must become
 * the one from the reply, and the main screen must be started.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.welvoria.eshiminoauth.WebViewActivity;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Third-party login from the login screen (e-Shimin through its authorization page, QQ, Weibo and WeChat through ShareSDK). */
public class ThirdPartLoginTest extends AppTest {
    /**
     * Reassigned by open(), which the loop test calls again for every platform after the first.
     */
    private PwdLoginActivity screen;

    @Before
    public void open() {
        leftoverUserCleared();
        screen = launch(PwdLoginActivity.class);
        nextIntent(); // the tutorial of a fresh install
    }

    @Test
    public void eshiminAuthorizationSignsIn() {
        backend.ok("/neohealthcloud-user/api/token/thirdparty/smy",
                "{\"uid\":\"30002\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13600002222\"}}");
        click(screen, R.id.tv_shimin_login);
        Intent auth = nextIntent();
        assertEquals(WebViewActivity.class.getName(), auth.getComponent().getClassName());
        // The authorization page is told by class name where to return; the test builds its result
        // intent from this extra and packageName.
        assertEquals(ShiminResultActivity.class.getName(), auth.getStringExtra("className"));

        // the authorization page hands its result back to the named screen
        Robolectric.buildActivity(ShiminResultActivity.class, new Intent().setClassName(
                auth.getStringExtra("packageName"), auth.getStringExtra("className"))
                .putExtra("data", "{\"access_token\":\"smy-at\",\"user\":\"smy0002\",\"expires_in\":\"7200\",\"success\":true}"))
                .setup();
        // The data extra plays the page's answer: its user and access_token must reach the login
        // request as username=smy0002 and token=smy-at.
        RecordedRequest request = awaitRequest("/api/token/thirdparty/smy");
        assertTrue(request.getPath(), request.getPath().contains("username=smy0002") && request.getPath().contains("token=smy-at"));
        waitUntil("the login screen to close", screen::isFinishing);
        assertEquals("30002", UserManager.getInstance().getCurrentUser().uid);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void qqWeiboAndWechatSignIn() {
        int[] buttons = {R.id.tv_qq_login, R.id.tv_sina_login, R.id.tv_wechat_login};
        // Parallel with buttons: index i pairs a button with a path segment and a platform name,
        // and the name forms the expected openid and token values, as name-openid and name-token.
        String[][] platforms = {{"qq", "QQ"}, {"weibo", "SinaWeibo"}, {"wechat", "Wechat"}};
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                // Each later round needs a fresh login screen, since the previous sign-in finished
                // it and left its user signed in.
                open();
            }
            String path = "/api/token/thirdparty/" + platforms[i][0], name = platforms[i][1];
            // The uid differs per round (30000, 30001, 30002), so the uid check proves this
            // round's reply, not the last one, was applied.
            backend.ok("/neohealthcloud-user" + path, "{\"uid\":\"3000" + i + "\",\"token\":\"tk\",\"key\":\"k\",\"info\":{\"mobile\":\"13600002222\"}}");
            click(screen, buttons[i]);
            String sent = awaitRequest(path).getPath();
            assertTrue(sent, sent.contains("openid=" + name + "-openid") && sent.contains("token=" + name + "-token"));
            waitUntil("the login screen to close", screen::isFinishing);
            assertEquals("3000" + i, UserManager.getInstance().getCurrentUser().uid);
            assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        }
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        // Settles pending start-up work first, then clears the stored user and UserManager's
        // current user, so the login screen opens signed out.
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
