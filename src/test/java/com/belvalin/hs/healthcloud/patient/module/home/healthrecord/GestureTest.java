/*
 * Exercises the gesture lock on the health record: first-time setup, unlocking a locked record,
 * resetting from settings, switching the lock off, and refusing short, mismatched and wrong
 * patterns. Tests seed an existing gesture with gestureSet and draw on the real pattern view by
 * sending touch events. Results are read back from the tip text, toasts, the stored key, and which
 * screens finish or start next.
 */
package com.belvalin.hs.healthcloud.patient.module.home.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.GestureLockManager;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureEditActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureIntroduceActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureSettingActivity;
import com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture.GestureVerifyActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.SettingActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Setting, verifying, resetting and turning off the gesture lock of the health record. */
public class GestureTest extends AppTest {

    @Before
    public void signIn() {
        login();
        GestureLockManager.setGestureSkipped(false);
    }

    /** Opens the health record; a screen that finishes in onCreate goes no further, as on a device. */
    private static HealthRecordActivity openLockedRecord() {
        // Only create() runs, because a locked record finishes there after starting the verify
        // screen; carrying on to start and resume would drive a screen that is already closing.
        return Robolectric.buildActivity(HealthRecordActivity.class).create().get();
    }

    /** A gesture set before: 1-2-3-6. */
    private static void gestureSet() {
        // The key is stored as the string of point numbers, the same form getGestureKey returns in
        // the assertions below.
        GestureLockManager.enableGesture(RuntimeEnvironment.getApplication(), "1236");
    }

    /** Draws through the points (1..9, row by row) on the screen's pattern pad, as a finger does. */
    private static void draw(Activity screen, int... points) {
        // The pad is the container's first child and is treated as square, split into three by
        // three equal cells of the width.
        View pad = ((ViewGroup) screen.findViewById(R.id.gesture_container)).getChildAt(0);
        float cell = pad.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last point: step 0 is DOWN, the middle steps are MOVE,
        // and the extra step repeats the last point as UP. For 1,2,3,6 that gives DOWN at 1, MOVE
        // at 2, 3 and 6, then UP at 6.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Zero-based point p sits in column p % 3 and row p / 3 and is touched at its cell's
            // centre, so point 6 (p = 5) is hit at x = 2.5 cells and y = 1.5 cells; the events are
            // spaced 20 ms apart.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, cell * (p % 3 + 0.5f), cell * (p / 3 + 0.5f), 0));
        }
        // Runs the work the pad posted on the main looper, so the tip and any finish or next
        // screen are in place when draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_tip)).getText().toString();
    }

    /** The title bar's action at this index (the health record's first action is the gesture hand). */
    private static void titleAction(Activity screen, int index) {
        ViewGroup bar = screen.findViewById(R.id.base_title_bar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstVisitIntroducesTheLockAndSetsIt() {
        HealthRecordActivity record = launch(HealthRecordActivity.class);
        titleAction(record, 0);
        GestureIntroduceActivity intro = follow();
        click(intro, R.id.btn_create);
        GestureEditActivity edit = follow();
        draw(edit, 1, 2, 3, 6);
        // The first good pattern is held, and the user is asked to draw it again.
        assertEquals("请再次绘制手势密码", tip(edit));
        draw(edit, 1, 2, 3, 6);

        assertEquals("设置成功", latestToast());
        assertTrue(edit.isFinishing());
        assertEquals("1236", GestureLockManager.getGestureKey(edit));
        assertTrue(GestureLockManager.isGestureSwitchOn(edit));
        assertTrue(intro.isFinishing());
        // Saving the first gesture also closes the introduction and reopens the health record.
        assertEquals(HealthRecordActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void lockedRecordOpensAfterTheGesture() {
        gestureSet();
        assertTrue(openLockedRecord().isFinishing());
        GestureVerifyActivity verify = follow();
        draw(verify, 1, 2, 3, 6);

        assertTrue(verify.isFinishing());
        HealthRecordActivity record = follow();
        assertFalse(record.isFinishing());
        // Once unlocked, the record loads its data, as the abnormal-index request it sends shows.
        awaitRequest("/api/measure/3.0/abnormal/dayHistory");
    }

    @Test
    public void resetFromSettingsChecksTheOldGestureFirst() {
        gestureSet();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.tv_gesture_password);
        GestureSettingActivity gestureSettings = follow();
        click(gestureSettings, R.id.tv_reset_gesture);
        GestureVerifyActivity verify = follow();
        // In reset mode, the verify screen asks for the current gesture before the edit screen
        // opens.
        assertEquals("请绘制原手势密码", tip(verify));
        draw(verify, 1, 2, 3, 6);
        GestureEditActivity edit = follow();
        draw(edit, 7, 5, 3, 6, 9);
        draw(edit, 7, 5, 3, 6, 9);

        assertEquals("75369", GestureLockManager.getGestureKey(edit));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void switchingOffNeedsTheGesture() {
        gestureSet();
        GestureSettingActivity gestureSettings = launch(GestureSettingActivity.class);
        ToggleButton toggle = gestureSettings.findViewById(R.id.switch_notify);
        assertTrue(toggle.isOn());
        click(gestureSettings, R.id.switch_notify);
        // Turning the switch off asks for the gesture through startActivityForResult, and the
        // shadow only records that request. The test therefore builds the verify screen from the
        // same intent and hands its result code back by hand.
        ShadowActivity.IntentForResult asked = shadowOf(gestureSettings).getNextStartedActivityForResult();
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class, asked.intent).setup().get();
        draw(verify, 1, 2, 3, 6);
        assertTrue(verify.isFinishing());
        shadowOf(gestureSettings).receiveResult(asked.intent, shadowOf(verify).getResultCode(), null);

        assertFalse(toggle.isOn());
        assertFalse(GestureLockManager.isGestureSwitchOn(gestureSettings));
        assertEquals(View.GONE, gestureSettings.findViewById(R.id.ll_bottom).getVisibility());
        assertFalse(gestureSettings.findViewById(R.id.tv_reset_gesture).isShown());
    }

    // ---- mistakes on the edit screen ----

    @Test
    public void patternOfThreePointsIsRefused() {
        GestureEditActivity edit = launch(GestureEditActivity.class);
        draw(edit, 1, 2, 3);
        // Three points are one short of the minimum of four. The refused try is not kept, so the
        // next good pattern counts as the first draw.
        assertTrue(tip(edit), tip(edit).startsWith("最少链接4个点"));
        draw(edit, 1, 2, 3, 6);
        assertEquals("请再次绘制手势密码", tip(edit));
        assertFalse(GestureLockManager.isGestureSwitchOn(edit));
    }

    @Test
    public void secondPatternThatDiffersIsRefused() {
        GestureEditActivity edit = launch(GestureEditActivity.class);
        draw(edit, 1, 2, 3, 6);
        draw(edit, 1, 4, 7, 8);
        assertTrue(tip(edit), tip(edit).startsWith("与上一次绘制不一致"));
        assertFalse(edit.isFinishing());
        assertFalse(GestureLockManager.isGestureSwitchOn(edit));
    }

    // ---- mistakes on the verify screen ----

    @Test
    public void wrongGestureKeepsTheRecordLocked() {
        gestureSet();
        openLockedRecord();
        GestureVerifyActivity verify = follow();
        draw(verify, 1, 4, 7, 8);
        // One wrong try leaves four more, as the tip states.
        assertTrue(tip(verify), tip(verify).contains("手势密码错误，还可以再输入4次"));
        assertFalse(verify.isFinishing());
        assertNull(nextIntent());
    }
}
