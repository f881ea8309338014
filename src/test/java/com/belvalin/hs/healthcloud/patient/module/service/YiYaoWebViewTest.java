/*
 * Checks the two ways the pharmacy screen closes at once. A signed-in user whose fetched app
 * config has no channel id gets an init-failure toast. A guest is sent to verification-code login
 * with no toast.
 */
package com.belvalin.hs.healthcloud.patient.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;

/** The online pharmacy needs a signed-in user and the container's ids from the app config. */
public class YiYaoWebViewTest extends AppTest {

    @Test
    public void pharmacyWithoutContainerIdsReportsInitFailure() {
        login();
        // The config is fetched explicitly, and its request is awaited, so the empty channel id is
        // in place before the screen launches. The assertion makes that precondition visible.
        AppConfigManager.getInstance().fetchAppConfig(null);
        awaitRequest("/api/spec/common/appConfig");
        settle();
        assertEquals("", AppConfigManager.getInstance().getCommon().huiDaoChannelid);

        YiYaoWebViewActivity pharmacy = launch(YiYaoWebViewActivity.class);
        assertEquals("初始化失败，请退出后重试！", latestToast());
        assertTrue(pharmacy.isFinishing());
    }

    @Test
    public void pharmacyAsksAGuestToLogIn() {
        // No login() here, so the screen opens for a guest.
        YiYaoWebViewActivity pharmacy = launch(YiYaoWebViewActivity.class);
        assertTrue(pharmacy.isFinishing());
        assertEquals(VerifyCodeLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The guest case shows no toast at all.
        assertNull(latestToast());
    }
}
