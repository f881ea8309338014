/*
 * Tests that dragging members on the sort screen reorders them and that leaving the page saves the
 * order. reorderFiveMembers() signs in and serves five members, 20001 to 20005, from memberOrder.
 * It then opens the family tab, follows to the sort screen and drags the first avatar onto the
 * fifth. Each test then presses back and checks one of two outcomes: the saved order and the
 * toast, or, on a 500 answer, that the page stays open. The drag is built from raw MotionEvents,
 * with the main looper advanced between them so the long press and each move take effect.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.time.Duration;
import org.junit.Test;

/** Reordering the family members by dragging their avatars. */
public class FamilyMemberSortTest extends AppTest {

    /** Long-presses the first avatar and drags it onto the fifth, one row down, as a finger would. */
    private static void dragFirstOntoFifth(RecyclerView list) {
        View from = list.getChildAt(0);
        View to = list.getChildAt(4);
        // Starts at the centre of the first avatar; the 1500 ms idled after DOWN is longer than
        // the platform's long-press timeout, so the drag can begin.
        float y = from.getY() + from.getHeight() / 2f;
        float x = from.getX() + from.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Aims at the bottom edge of the fifth item, past its middle, so the dragged item is
        // expected to land after it.
        float toY = to.getY() + to.getHeight();
        // Ten steps, each a tenth of the way: with y=50 and toY=250, step 3 sends
        // y=50+200*3/10=110; small steps let the list see the finger cross each item.
        for (int i = 1; i <= 10; i++) {
            long t = SystemClock.uptimeMillis();
            // Every event keeps the DOWN time as its downTime, which is what ties the events into
            // one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, toY, 0));
        // Idles so the drop and any settling animation finish before the caller presses back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the sort page from the family tab and drags the first of five members onto the last. */
    private static FamilyMemberSortActivity reorderFiveMembers() {
        login();
        StringBuilder members = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // Builds ids 20001 to 20005 with relation names 妈妈, 爱人, then 亲友3 to 亲友5; only entries
            // after the first get a leading comma, so the array stays valid JSON.
            members.append(i > 1 ? "," : "").append("{\"id\":\"2000").append(i).append("\",\"relation_name\":\"")
                    .append(i == 1 ? "妈妈" : i == 2 ? "爱人" : "亲友" + i).append("\",\"isStandalone\":false}");
        }
        backend.ok("/neohealthcloud-user/api/family/memberOrder", "{\"more\":false,\"content\":[" + members + "]}");
        MainActivity main = launch(MainActivity.class);
        // Drains the intents the main screen fired on start so that follow() below picks up the
        // sort screen and not one of those.
        while (nextIntent() != null) {
        }
        main.pager.setCurrentItem(1);
        waitUntil("the member tabs", () -> texts(main).contains("爱人"));
        click(main, R.id.sort);
        FamilyMemberSortActivity sort = follow();
        assertTrue(texts(sort).containsAll(java.util.Arrays.asList("妈妈", "爱人")));

        dragFirstOntoFifth((RecyclerView) sort.findViewById(R.id.brv_family_member));
        return sort;
    }

    @Test
    public void draggedOrderIsSaved() {
        backend.ok("/neohealthcloud-user/api/family/memberOrderUpdate", "null");
        FamilyMemberSortActivity sort = reorderFiveMembers();
        sort.onBackPressed();
        String path = awaitRequest("/api/family/memberOrderUpdate").getPath();
        // Moving 20001 to the end shifts the others up, giving 20002 to 20005 then 20001,
        // comma-joined and URL-encoded as %2C.
        assertTrue(path, path.contains("uid=10001") && path.contains("orderUids=20002%2C20003%2C20004%2C20005%2C20001"));
        waitUntil("the confirmation", () -> "修改成功".equals(latestToast()));
        assertTrue(sort.isFinishing());
    }

    @Test
    public void failedSaveKeepsThePageOpen() {
        backend.error("/neohealthcloud-user/api/family/memberOrderUpdate", 500, "服务器繁忙");
        FamilyMemberSortActivity sort = reorderFiveMembers();
        sort.onBackPressed();
        awaitRequest("/api/family/memberOrderUpdate");
        // Lets the error answer be handled before checking that the page did not finish.
        settle();
        assertFalse(sort.isFinishing());
    }
}
