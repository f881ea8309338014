/*
 * Checks the guide web screen that the first visit to the home medical services opens with a
 * signing-step URL. Skipping finishes the guide, and after settle() a second visit starts no
 * screen. Pressing back instead starts MainActivity and finishes the guide.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order.PensionGuideActivity;
import org.junit.Test;

/** The service guide an unsigned user sees on the first visit of the home medical services. */
public class PensionGuideTest extends PensionScreens {

    private static PensionGuideActivity firstVisit() {
        launch(PensionServiceHomeActivity.class);
        PensionGuideActivity guide = follow();
        // The guide learns which page to load from the url extra.
        assertTrue(guide.getIntent().getStringExtra("url").endsWith("/app-h5/signStep/signStepOne"));
        return guide;
    }

    @Test
    public void guideIsShownOnceAndSkipped() {
        PensionGuideActivity guide = firstVisit();
        tap(guide.getWindow().getDecorView(), "跳过");
        assertTrue(guide.isFinishing());
        settle();
        launch(PensionServiceHomeActivity.class);
        // A second visit that starts nothing shows the skip was remembered.
        assertNull(nextIntent());
    }

    @Test
    public void backFromTheGuideOpensMain() {
        PensionGuideActivity guide = firstVisit();
        guide.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
