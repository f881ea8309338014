/*
 * Walks the health activity screens. The list is first asked for by city, then by a county picked
 * on a wheel dialog. A row opens the detail screen. Its action button signs up with POST and
 * cancels with PUT, both on the participation path. The title bar icon opens a share panel. Every
 * test signs in and stubs the participation path first. The second test drops the user after the
 * detail loads and checks that the button asks for login without sending anything.
 */
package com.belvalin.hs.healthcloud.patient.module.service.healthaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.mine.VerifyCodeLoginActivity;
import com.belvalin.hs.healthcloud.patient.module.service.ServiceViews;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.lang.reflect.Method;
import java.util.Arrays;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Health activities: the list, an activity's detail, signing up, cancelling and sharing. */
public class HealthActionTest extends AppTest {
    /**
     * Common prefix of the activity request paths.
     */
    private static final String P = "/neohealthcloud-user/api/activities/";

    @Before
    public void signIn() {
        login();
        // One stub per path serves both the sign-up and the cancel.
        backend.ok(P + "participation", "null");
    }

    /** Turns the picker's first wheel to the item, as a drag would leave it. */
    private static boolean turnWheel(View view, int index) throws Exception {
        // Matches the wheel by simple class name and calls its setter reflectively. The search is
        // depth-first and stops at the first match, so only the first wheel in view order is
        // turned.
        if (view.getClass().getSimpleName().equals("WheelView")) {
            Method select = view.getClass().getDeclaredMethod("setSelectedIndex", int.class);
            select.setAccessible(true);
            select.invoke(view, index);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (turnWheel(((ViewGroup) view).getChildAt(i), index)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The title bar's icon action (share). */
    private static ImageView shareAction(View view) {
        // Takes the first clickable ImageView in depth-first order. Any earlier clickable icon in
        // the title bar would be returned instead.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = shareAction(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void activityOfAnAreaIsSignedUpCancelledAndShared() throws Exception {
        HealthActionActivity list = launch(HealthActionActivity.class);
        // The first page is asked for by city, before any area is picked.
        assertEquals("310100", awaitRequest(P + "page").getRequestUrl().queryParameter("city"));
        waitUntil("the activities", () -> texts(list).containsAll(Arrays.asList("社区高血压防治讲座", "该活动已结束")));
        click(list, R.id.rl_area);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Turns the first wheel to index 2. The next page request must carry that county, and the
        // area field shows its district name.
        assertTrue(turnWheel(picker.getWindow().getDecorView(), 2));
        backend.requests.clear(); // so that awaitRequest waits for the new area's page, not the first one
        tap(picker.getWindow().getDecorView(), "确定");
        assertEquals("310104", awaitRequest(P + "page").getRequestUrl().queryParameter("county"));
        assertTrue(texts(list).contains("徐汇区"));

        waitUntil("the activities", () -> texts(list).contains("社区高血压防治讲座"));
        ServiceViews.tapRow(list.findViewById(R.id.recycler_view), 0);
        HealthActionDetailActivity detail = follow();
        assertEquals("7001", awaitRequest(P + "detail").getRequestUrl().queryParameter("activityid"));
        waitUntil("the detail", () -> texts(detail).contains("王医生"));
        // Counts and button label before signing up.
        assertTrue(texts(detail).containsAll(Arrays.asList("已有12人报名", "30人", "报名")));
        click(detail, R.id.ll_action);
        RecordedRequest join = awaitRequest(P + "participation");
        assertEquals("POST", join.getMethod());
        // The form body sends uid first, then the activity id.
        assertEquals("uid=10001&activityid=7001", join.getBody().readUtf8());
        waitUntil("the sign-up", () -> "报名成功".equals(latestToast()));
        // Signing up raises the count from 12 to 13 and changes the label.
        assertTrue(texts(detail).containsAll(Arrays.asList("已报名", "已有13人报名")));

        // Without clearing, awaitRequest would return the earlier POST instead of the cancel.
        backend.requests.clear();
        click(detail, R.id.ll_action);
        RecordedRequest cancel = awaitRequest(P + "participation");
        assertEquals("PUT", cancel.getMethod());
        assertEquals("uid=10001&activityid=7001", cancel.getBody().readUtf8());
        waitUntil("the cancel", () -> "取消报名".equals(latestToast()));
        // Cancelling brings the count back to 12.
        assertTrue(texts(detail).contains("已有12人报名"));

        shareAction(detail.findViewById(R.id.base_title_bar)).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Tapping the first share target closes the panel. The title and address are read from the
        // detail's share object.
        ServiceViews.tapRow(panel.findViewById(R.id.recycler_view_share), 0);
        assertFalse(panel.isShowing());
        assertEquals("社区高血压防治讲座", detail.share.title);
        assertEquals("https://www.health-h5.example/app-h5/activity/share?id=7001", detail.share.shareUrl);
    }

    @Test
    public void signUpAfterLoggingOutAsksToLogIn() {
        HealthActionDetailActivity detail = launch(HealthActionDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), HealthActionDetailActivity.class).putExtra("id", "7001"));
        waitUntil("the detail", () -> texts(detail).contains("王医生"));
        // Both the stored user and the in-memory one are dropped, so the detail stays open with
        // nobody signed in.
        new UserStore().clearUser();
        UserManager.getInstance().resetCurrentUser();
        backend.requests.clear();
        click(detail, R.id.ll_action);
        assertEquals(VerifyCodeLoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        settle();
        // settle() gives a stray sign-up time to be recorded; none may be.
        assertNull(backend.last(P + "participation"));
    }
}
