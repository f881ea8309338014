/*
 * Drives the pedometer home screen against the stubbed backend. Each test starts from a logged-in
 * home that has loaded its step info and shows 350 coins. From there a test opens the history
 * through the first title-bar action, shares the steps through the second, or opens the invitation
 * screen from the invite button. The assertions check the requests the backend recorded (path,
 * method, uid) and the texts each screen shows afterwards.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.view.PedoHistoryHostScrollView;
import com.belvalin.hs.healthcloud.patient.view.PedoHistoryView;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Step history, sharing the steps and inviting friends, from the pedometer home. */
public class PedometerTest extends AppTest {

    /**
     * Set anew by openPedometer before every test, and used by each test as its starting screen.
     */
    private PedometerHomeActivity home;

    @Before
    public void openPedometer() {
        login();
        home = launch(PedometerHomeActivity.class);
        awaitRequest("/api/step/info");
        waitUntil("the coins", () -> texts(home).contains("350"));
        // Taking that start off the queue lets each test's follow() reach the screen opened by its
        // own tap.
        nextIntent(); // the body-info screen of the first visit (PedometerUserInfoTest)
    }

    /**
     * Clicks child `index` of the title bar's child at position 2, then idles the main looper so
     * the work the click posts runs before the test goes on.
     */
    private static void titleAction(Activity screen, int index) {
        ViewGroup bar = screen.findViewById(R.id.base_title_bar);
        ((ViewGroup) bar.getChildAt(2)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsTheLatestDayAndSwipesToEarlierOnes() {
        titleAction(home, 0);
        PedometerHistoryActivity history = follow();
        // uid 10001 is the logged-in user's id in all of these tests, and the history request must
        // carry it.
        assertTrue(awaitRequest("/api/step/history").getPath().contains("uid=10001"));
        waitUntil("the last day", () -> "2018-05-16".equals(text(history, R.id.tv_date)));
        assertEquals("3260", text(history, R.id.tv_pedometer_count));
        assertEquals("1.96", text(history, R.id.tv_distance));

        PedoHistoryHostScrollView scroll = history.findViewById(R.id.hostScrollView);
        // One slot is a seventh of the screen width, so scrollTo(4 * bar) moves the chart by
        // exactly four slots.
        int bar = PedoHistoryView.getScreenWidth() / 7;
        // the user drags the chart until the 14th (entry 7) sits in the selected slot, then lets go
        scroll.scrollTo(4 * bar, 0);
        long t = SystemClock.uptimeMillis();
        // The test moved the chart with scrollTo rather than a real drag, so it sends the release
        // event by hand; the chosen day is only checked after that release.
        scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil("the chosen day", () -> "2018-05-14".equals(text(history, R.id.tv_date)));
        assertEquals("6900", text(history, R.id.tv_pedometer_count));
        // 276.0 equals 6900 × 0.04, the same calories per step as the 1.2 shown for 30 steps in
        // StepServiceTest.
        assertEquals("276.0", text(history, R.id.tv_calorie));
    }

    @Test
    public void sharingTheStepsToWechatEarnsCoins() {
        // The share endpoint answers 10, so the coin count should go from the 350 seen in setup to
        // 360.
        backend.ok("/neohealthcloud-user/api/step/share", "10");
        titleAction(home, 1);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share request is sent by tapping the WeChat icon in the share dialog.
        share.findViewById(R.id.iv_dialog_weixin).performClick();

        RecordedRequest award = awaitRequest("/api/step/share");
        assertEquals("POST", award.getMethod());
        // Path and body are joined so the check passes whether type and uid travel in the query or
        // in the form body.
        String sent = award.getPath() + " " + award.getBody().readUtf8();
        assertTrue(sent, sent.contains("type=6") && sent.contains("uid=10001"));
        waitUntil("the new coin count", () -> "360".equals(text(home, R.id.tv_coin_count)));
    }

    @Test
    public void invitingFriendsShowsHowManyJoined() {
        click(home, R.id.btn_invite);
        InvitationInPedometerActivity invite = follow();
        // The invite URL is already in the starting intent, before the invited count is requested
        // and shown.
        assertEquals("https://h5.example/step/invite?uid=10001", invite.getIntent().getStringExtra("invite_url"));
        awaitRequest("/api/step/invitedCount");
        waitUntil("the invited count", () -> "3".equals(text(invite, R.id.tv_invited_count)));
        List<String> texts = texts(invite);
        assertTrue(texts.toString(), texts.contains("小明"));

        // On the invitation screen the invite button shows a dialog and does not start another
        // screen.
        click(invite, R.id.btn_invite);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
