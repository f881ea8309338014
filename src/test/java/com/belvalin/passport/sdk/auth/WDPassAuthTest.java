package com.belvalin.passport.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.passport.sdk.config.WPEnviroment;
import com.belvalin.passport.sdk.config.WPLoginType;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The passport SDK's login (the app reaches its certification, in AuthWaysTest). Its keys
 * and addresses live in a native library that is not in the build: init leaves the SDK
 * uninitialised and login ends with the SDK's own answer.
 */
public class WDPassAuthTest extends AppTest {

    @Test
    public void loginEndsWithTheSdkNotInitialised() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WDPassAuth.init(host, "cloud-token-1", WPEnviroment.TEST);
        List<String> answers = new ArrayList<>();
        WDPassAuth.login(host, WPLoginType.ESHIMIN, answers::add);
        assertEquals("SDK未初始化或token无效", latestToast());
        assertNull(WDPassAuth.getToken());
        assertTrue(answers.isEmpty());
        assertNull(nextIntent());
    }
}
