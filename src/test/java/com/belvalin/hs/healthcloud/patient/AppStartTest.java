/*
 * Starts the app from its launcher screen under Robolectric and follows where the splash leads,
 * using AppTest's launch, waitUntil, follow and settle. With nothing stored, a fresh install lands
 * on FirstLoginActivity after the app config was requested. With a stored user, it lands on
 * MainActivity with a four-page pager. Each screen reached is printed with its visible texts and
 * the path of its screenshot.
 */
package com.belvalin.hs.healthcloud.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.launch.SplashActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.FirstLoginActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the Application, then the launcher, with the backend stand-in answering on loopback.
 * Run alone it is the app's start command (README): it prints each screen reached with its visible
 * texts and writes a screenshot of each to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTest {

    /**
     * Prints one line per screen; the part after the arrow is what screenshot returns for the
     * given name.
     */
    private static void show(Activity screen, String name) throws Exception {
        System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + texts(screen)
                + " -> " + screenshot(screen, name));
    }

    private Activity startToSettle(String prefix) throws Exception {
        // Guards that the app's own BaseApp is the running Application, not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        SplashActivity splash = launch(SplashActivity.class);
        show(splash, prefix + "-1-splash");
        // The splash moves on by itself, so the wait ends once it has asked to start another
        // activity, which follow() then opens.
        waitUntil("the splash to move on",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity next = follow();
        // Lets the reached screen finish its pending work before its texts are read and printed.
        settle();
        show(next, prefix + "-2-" + next.getClass().getSimpleName());
        return next;
    }

    @Test
    public void freshInstallGoesFromSplashToFirstLogin() throws Exception {
        Activity screen = startToSettle("fresh");
        assertNotNull(backend.last("/api/spec/common/appConfig"));
        assertEquals(FirstLoginActivity.class, screen.getClass());
    }

    @Test
    public void storedUserReachesMainWithFourTabs() throws Exception {
        // Storing a signed-in user before the start is what turns it toward MainActivity instead
        // of FirstLoginActivity.
        login();
        Activity screen = startToSettle("user");
        assertEquals(MainActivity.class, screen.getClass());
        // The main pager's adapter holds one page per tab.
        assertEquals(4, ((MainActivity) screen).pager.getAdapter().getCount());
    }
}
