/*
 * Tests the about screen. It covers the description text, a build-info line revealed by tapping
 * the version five times, the update check against the update config path, and the user-agreement
 * link. openAbout signs in, lets MineTabTest.configLoaded load the config, opens the screen, and
 * waits for its about-app request before settling. sameConfigAgain serves the unchanged fixture at
 * the config path after each test. The network test cuts the connection and expects the update
 * check to stop with a toast.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** About the app, update check and agreement. */
public class AboutTest extends AppTest {
    private static final String CONFIG = "/neohealthcloud-user/api/spec/common/appConfig";
    /** The update check asks the portal's copy of the config. */
    private static final String UPDATE = "/app-user/api/spec/common/appConfig";
    private AboutJKYActivity screen;
    private String config;

    @Before
    public void openAbout() throws Exception {
        config = new String(Files.readAllBytes(new File(Backend.ROOT, CONFIG + ".json").toPath()), StandardCharsets.UTF_8);
        login();
        MineTabTest.configLoaded();
        screen = launch(AboutJKYActivity.class);
        awaitRequest("/api/spec/common/aboutApp");
        settle();
    }

    @After
    public void sameConfigAgain() {
        backend.answer(CONFIG, config);
    }

    @Test
    public void aboutShowsAppAndOffersNewerVersion() {
        assertTrue(texts(screen).toString(), texts(screen).contains("健康云为您提供预约挂号、健康档案、在线咨询等服务。"));
        assertFalse(screen.findViewById(R.id.tv_build_info).isShown());
        // Exactly five taps are made, after which the hidden build info must be shown.
        for (int i = 0; i < 5; i++) {
            click(screen, R.id.tv_wanda_version);
        }
        assertTrue(screen.findViewById(R.id.tv_build_info).isShown());
        click(screen, R.id.rl_version_update);
        // With the fixture's version code of 1, the first check finds nothing newer.
        waitUntil("the stand-in's answer", () -> "已经是最新版本".equals(latestToast()));

        // Rewrites the fixture's version block from code 1 / 1.0 to code 99 / 2.0, adding a
        // download URL and notes. Since 99 > 1, the check must offer the update.
        String newer = config.replace("\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"\",\"desc\":\"\"",
                "\"versionCode\":99,\"versionName\":\"2.0\",\"url\":\"http://help.localhost/download/2.0.apk\",\"desc\":\"修复问题，提升体验\"");
        // Fails the test if the replace matched nothing, which happens when the fixture's text
        // differs.
        assertNotEquals(config, newer);
        backend.answer(UPDATE, newer);
        backend.requests.clear();
        click(screen, R.id.rl_version_update);
        awaitRequest(UPDATE);
        settle();
        // The update dialog's message is the desc field, and confirming it opens the APK URL with
        // ACTION_VIEW.
        assertEquals("修复问题，提升体验", confirm());
        Intent download = nextIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://help.localhost/download/2.0.apk", download.getDataString());

        click(screen, R.id.tv_user_agreement);
        assertEquals("http://help.localhost/agreement", nextIntent().getStringExtra("url"));
    }

    @Test
    public void updateCheckNeedsNetwork() {
        // The connection is cut and the requests cleared first, so backend.last can prove that no
        // update call was made.
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        backend.requests.clear();
        click(screen, R.id.rl_version_update);
        assertEquals("网络连接异常，请稍后重试", latestToast());
        settle();
        assertNull(backend.last(UPDATE));
    }
}
