package com.alderel.um.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.dalvavex.szt.activity.PictureActivity;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * J113 SZT liveness check: the caller waits in faceAuth while the photo and motion screens run. The
 * face engine (a native library) is absent, so no photo is accepted; leaving the check answers the
 * caller with an empty result.
 */
public class UniTrustTest extends AppTest {

    @Test
    public void photoIsNotAcceptedAndLeavingAnswersTheCaller() throws Exception {
        embeddedScreensCanStart();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> answer = new AtomicReference<>();
        Thread caller = new Thread(() -> answer.set(new UniTrust(host).faceAuth("https://szt.example/auth?providerName=JunYu")));
        caller.setDaemon(true);
        caller.start();
        waitUntil("the check to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AuthMainActivity start = follow();
        assertTrue(start.isFinishing());
        PictureActivity photo = follow();

        click(photo, R.id.camera_btn);
        settle();
        assertFalse("the photo was accepted", photo.findViewById(R.id.login_btn_next).isClickable());
        assertNull(nextIntent());
        assertTrue(caller.isAlive());

        photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        caller.join(5000);
        assertEquals("", answer.get());
        assertTrue(photo.isFinishing());
    }

    private static Object realFlags;

    @After
    public void sandboxCheckBack() throws Exception {
        if (realFlags != null) {
            ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", realFlags);
        }
    }

    /**
     * The photo screen hosts the camera screen inside itself (LocalActivityManager); Robolectric's
     * ActivityThread cannot run the SDK-sandbox check Android 15 makes on such a start: turn it off.
     */
    private static void embeddedScreensCanStart() throws Exception {
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> type = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
        realFlags = real;
        ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", java.lang.reflect.Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                        method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : method.invoke(real, args)));
    }
}
