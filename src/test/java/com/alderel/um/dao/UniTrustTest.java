/*
 * Runs the liveness check end to end under Robolectric: faceAuth blocks, so it runs on a daemon
 * thread while the test thread steps through each screen it starts, feeds the camera one blank
 * preview frame, taps the capture button and compares the answer with that frame; the sandbox
 * flags and camera list it changes are put back after each test.
 */
package com.alderel.um.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.dalvavex.szt.activity.AuthActivity;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.dalvavex.szt.activity.CameraViewActivity;
import com.dalvavex.szt.activity.PictureActivity;
import com.x.util.BmpUtil;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * SZT liveness check: the caller waits in faceAuth while the photo and motion screens run (the
 * face engine's stand-in takes the camera frame as the face); the best photo is the answer.
 */
public class UniTrustTest extends AppTest {

    @Test
    public void cameraFramePassesAndComesBackAsTheBestPhoto() throws Exception {
        // Needs to happen before any screen is built, since the photo screen starts the camera
        // screen inside itself.
        embeddedScreensCanStart();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at id 0 gives the camera screen a device to open; clearCameraInfo removes
        // it after the test.
        ShadowCamera.addCameraInfo(0, front);
        // Gives every sound source the screens load media info, so playing it does not fail in the
        // shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> answer = new AtomicReference<>();
        Thread caller = new Thread(() -> answer.set(new UniTrust(host).faceAuth("https://szt.example/auth?providerName=JunYu")));
        // A daemon thread cannot keep the test JVM alive if faceAuth never returns.
        caller.setDaemon(true);
        caller.start();
        waitUntil("the check to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AuthMainActivity start = follow();
        assertTrue(start.isFinishing());
        PictureActivity photo = follow();

        CameraViewActivity camera = (CameraViewActivity) photo.getLocalActivityManager().getActivity("CameraViewActivity_TakeInfo");
        camera.surfaceCreated(null);
        // 640 * 480 * 3 / 2 = 460800 zero bytes, the size of one 640x480 YUV 4:2:0 preview frame.
        shadowOf((Camera) ReflectionHelpers.getField(camera, "mCamera")).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        click(photo, R.id.camera_btn);
        assertTrue(photo.isFinishing());
        AuthActivity check = follow();
        waitUntil("the motions", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(check.isFinishing());
        follow();
        waitUntil("the answer", () -> answer.get() != null);
        // The expected text is built from the camera screen's current frame, so only that frame
        // passes as the answer.
        assertEquals(Base64.getEncoder().encodeToString(BmpUtil.Bitmap2Bytes(camera.getCurFrame())), answer.get());
    }

    private static Object realFlags;

    @After
    public void sandboxCheckBack() throws Exception {
        ShadowCamera.clearCameraInfo();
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
        // The proxy answers false only for sandboxActivitySdkBasedContext and passes every other
        // call on to the real flags object.
        ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", java.lang.reflect.Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                        method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : method.invoke(real, args)));
    }
}
