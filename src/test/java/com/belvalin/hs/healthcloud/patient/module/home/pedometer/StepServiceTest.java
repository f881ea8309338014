/*
 * Runs StepService against a shadowed sensor manager that holds a step-counter sensor, and feeds
 * readings to it by hand. The first test starts the service the way the main screen requests it.
 * It checks the step text and channel of the foreground notification, binds the pedometer home to
 * the service, and advances time until the counted steps are uploaded. The second test checks that
 * switching the step-count setting off stops the foreground notification and that later readings
 * do not bring it back.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.SettingActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.time.Duration;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Counting steps in the background (StepService with the device's step counter) and uploading them. */
public class StepServiceTest extends AppTest {

    /**
     * Set before each test: the application, its sensor manager, and the step counter that
     * counterReads reports through.
     */
    private Application app;
    private SensorManager sensors;
    private Sensor stepCounter;

    @Before
    public void deviceWithStepCounter() {
        login();
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
    }

    /** The step counter reports its total since boot, as the device does. */
    private void counterReads(int total) {
        // Readings are totals, so the steps shown are the difference from the first reading the
        // service got (5000 then 5030 gives 30, 800 then 812 gives 12); idling the looper lets the
        // listener's updates run before any assertion.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{total}).setTimestamp(System.nanoTime()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the title of the latest foreground notification, which carries the text of today's
     * steps.
     */
    private static String title(StepService service) {
        return String.valueOf(shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }

    @Test
    public void homeStartsCountingAndTheStepsAreUploaded() {
        launch(MainActivity.class);
        // MainActivity only requests the service and Robolectric records the intent without
        // running it, so the test builds the service from that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StepService.class.getName(), start.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1; the upload the service sends on start is
        // awaited, and the recorded requests are then cleared so the upload checked at the end
        // carries the 30 counted steps.
        StepService service = Robolectric.buildService(StepService.class, start).create().startCommand(0, 1).get();
        awaitRequest("/api/step/upload");
        settle();
        backend.requests.clear();

        counterReads(5000);
        counterReads(5030);
        assertEquals("今天已走了30步", title(service));
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        // The channel of the notification must be registered with the notification manager,
        // because Android drops notifications on channels that do not exist.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));

        // the pedometer screen binds to the running service and shows its count
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class), service.onBind(start));
        // The home reaches this running instance through the binder registered above, so the ring
        // shows the service's 30 steps.
        PedometerHomeActivity home = launch(PedometerHomeActivity.class);
        waitUntil("the steps on the ring", () -> texts(home).contains("30"));
        // 0.02 and 1.2 fit 30 steps at 0.0006 per step for distance (0.018 rounded) and 0.04 per
        // step for calories.
        assertTrue(texts(home).toString(), texts(home).contains("0.02") && texts(home).contains("1.2"));

        // Three minutes on the main looper lets the service's timed upload run; that upload must
        // carry the 30 steps counted so far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        RecordedRequest upload = awaitRequest("/api/step/upload");
        assertEquals("POST", upload.getMethod());
        JSONObject body = JSON.parseObject(upload.getBody().readUtf8());
        assertEquals("10001", body.getString("uid"));
        assertEquals(30, body.getIntValue("stepCount"));
    }

    @Test
    public void switchingStepCountOffInSettingsRemovesTheNotification() {
        // Built without an intent or startCommand, so only onCreate has run before the readings
        // arrive.
        StepService service = Robolectric.buildService(StepService.class).create().get();
        counterReads(800);
        counterReads(812);
        assertEquals("今天已走了12步", title(service));

        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.step_count_notify);

        // The tap must store false; the true here is only the default returned when the key is
        // absent.
        assertFalse(PreferenceUtils.getBoolean(settings, "is_on_step_count", true));
        assertTrue(shadowOf(service).isForegroundStopped());
        // A reading after the switch must not start the foreground notification again.
        counterReads(820);
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
