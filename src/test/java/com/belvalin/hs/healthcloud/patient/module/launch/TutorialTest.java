/*
 * Checks that the tutorial opens once after an upgrade. The stored version code is set one below
 * the app's, and opening PwdLoginActivity must then start TutorialActivity. The tutorial stores
 * the current code, shows four pages, and reveals its finish controls on the last page; pressing
 * start closes it. A second launch of the login screen then starts nothing, because the stored
 * code already matches.
 */
package com.belvalin.hs.healthcloud.patient.module.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.mine.PwdLoginActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The tutorial shows once after a version upgrade. */
public class TutorialTest extends AppTest {

    @Test
    public void upgradeShowsTutorialOnceUntilStartNow() {
        leftoverUserCleared();
        android.app.Application app = RuntimeEnvironment.getApplication();
        int version = ScreenUtils.getVersionCode(app);
        // One below the current code marks an upgrade: for example, an app at 5 with 4 stored.
        PreferenceUtils.putInt(app, "key_version_code", version - 1);

        launch(PwdLoginActivity.class);
        TutorialActivity tutorial = follow();
        // The code is written as the tutorial opens, not when it is finished.
        assertEquals(version, PreferenceUtils.getInt(app, "key_version_code"));
        assertEquals(4, tutorial.pager.getAdapter().getCount());
        assertTrue(texts(tutorial).contains("接种时间智能提醒"));

        // Index 3 is the last of the four pages.
        tutorial.pager.setCurrentItem(3);
        waitUntil("the last page", () -> tutorial.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        click(tutorial, R.id.btn_go);
        assertTrue(tutorial.isFinishing());

        launch(PwdLoginActivity.class);
        // The version was stored above, so this launch must not queue the tutorial again.
        assertNull(nextIntent());
    }

    /** The Application of a test starts before AppTest resets UserManager, so a user left by the test before may come back. */
    private static void leftoverUserCleared() {
        settle();
        new com.belvalin.hs.healthcloud.patient.storage.UserStore().clearUser();
        com.belvalin.hs.healthcloud.patient.api.UserManager.getInstance().resetCurrentUser();
    }
}
