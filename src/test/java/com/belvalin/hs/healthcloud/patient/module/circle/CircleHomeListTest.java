/*
 * Opens the home of circle c1 as a signed-in member. It checks the home and first-tab list
 * requests, the pinned and listed topics, opening a topic, and quitting through the join icon,
 * which flips from the added image to the add image. It also checks CircleInfoActivity, reached
 * from the header: its quit sends a DELETE, lowers the member count and is heard by the home
 * screen. The remaining tests check that a change event for another circle leaves c1 joined, that
 * join is ignored until the details arrive, and that a non-member must join before publishing.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.CircleItem;
import com.belvalin.hs.healthcloud.patient.entity.event.MyCircleChangeEvent;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import de.greenrobot.event.EventBus;
import java.util.Arrays;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** A circle's home (tabs, pinned and listed topics, join/quit) and its info screen. */
public class CircleHomeListTest extends AppTest {
    /**
     * Set by open(); each test opens the screen again.
     */
    private CircleHomeListActivity home;

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    private void open() {
        home = launch(CircleHomeListActivity.class, new Intent().putExtra("circle_id", "c1"));
        // The title of a listed topic shows that the list has loaded.
        waitUntil("the circle's topics", () -> texts(home).contains("春季养生小贴士"));
    }

    private static int imageOf(ImageView view) {
        // Returns the mipmap resource the image was created from, so icons can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheCircleAndItsTopicsAndQuits() {
        open();
        String home1 = backend.last("/api/bbs/circle/home").getPath();
        assertTrue(home1, home1.contains("circleId=c1") && home1.contains("uid=10001"));
        // The first tab's list (tabId 0) is fetched when the screen opens.
        assertTrue(backend.requests.stream().anyMatch(r -> r.getPath().endsWith("/api/bbs/topic/circle/list?circleId=c1&tabId=0")));
        // the pinned topic's leading "0" carries the pin icon; the two tabs' lists arrive in either order
        waitUntil("the first tab", () -> texts(home).containsAll(Arrays.asList("养生圈", "今日：12", "分享养生心得",
                "全部", "精华", "0圈子公告：发帖须知")));

        // rowOf climbs from the title's view to its list row, and clicking the row opens the
        // topic.
        rowOf(home.getWindow().getDecorView(), "春季养生小贴士").performClick();
        Intent topic = nextIntent();
        assertEquals("t1", topic.getStringExtra("topic_id"));
        assertTrue(topic.getBooleanExtra("is_from_circle", false));

        backend.ok("/neohealthcloud-user/api/bbs/circle/joinLeaveCircle", "\"退出成功\"");
        // The user is already a member, so the icon is the added one and clicking it quits.
        ImageView join = (ImageView) home.findViewById(R.id.btn_join);
        assertEquals(R.mipmap.ic_circle_added, imageOf(join));
        click(home, R.id.btn_join);
        RecordedRequest quit = awaitRequest("/api/bbs/circle/joinLeaveCircle");
        // Quitting from the home screen posts, while the info screen below sends a DELETE to the
        // same path.
        assertEquals("POST", quit.getMethod());
        assertTrue(quit.getBody().readUtf8().contains("circleId=c1"));
        // The icon flips only after the answer arrives.
        waitUntil("the join icon", () -> imageOf(join) == R.mipmap.ic_circle_add);
    }

    @Test
    public void infoShowsCountsAndManagersAndQuits() {
        open();
        backend.ok("/neohealthcloud-user/api/bbs/circle/joinLeaveCircle", "\"退出成功\"");
        click(home, R.id.ll_circle_head);
        // follow() opens the activity that the header click started.
        CircleInfoActivity info = follow();
        assertTrue(awaitRequest("/api/bbs/circle/getCircleInfo").getPath().contains("circleId=c1"));
        // 128 is the member count among the details.
        waitUntil("the circle's details", () -> texts(info).containsAll(Arrays.asList("健康生活", "128", "56", "圈主老王")));

        click(info, R.id.btn_join);
        RecordedRequest quit = awaitRequest("/api/bbs/circle/joinLeaveCircle");
        assertEquals("DELETE", quit.getMethod());
        assertTrue(quit.getPath().contains("circleId=c1"));
        // After quitting, the count is 128 minus one.
        waitUntil("one member less", () -> "127".equals(((TextView) info.findViewById(R.id.tv_circle_num)).getText().toString()));
        // the circle's home hears of it too
        assertEquals(R.mipmap.ic_circle_add, imageOf((ImageView) home.findViewById(R.id.btn_join)));
    }

    @Test
    public void anotherCirclesQuitLeavesThisCircleJoined() {
        open();
        CircleItem other = new CircleItem();
        other.id = "c2";
        EventBus.getDefault().post(new MyCircleChangeEvent(false, other));
        // The event names c2, so c1's icon keeps the added image.
        assertEquals(R.mipmap.ic_circle_added, imageOf((ImageView) home.findViewById(R.id.btn_join)));
    }

    @Test
    public void joinTappedBeforeTheDetailsArriveDoesNothing() {
        open();
        // Holding the info answer keeps the screen without details while join is tapped.
        backend.hold("/neohealthcloud-user/api/bbs/circle/getCircleInfo");
        click(home, R.id.ll_circle_head);
        CircleInfoActivity info = follow();
        click(info, R.id.btn_join);
        // Releasing the answer lets the details load; only after that can the test be sure no join
        // request was sent.
        backend.release("/neohealthcloud-user/api/bbs/circle/getCircleInfo");
        waitUntil("the circle's details", () -> texts(info).contains("健康生活"));
        assertNull(backend.last("/api/bbs/circle/joinLeaveCircle"));
    }

    @Test
    public void nonMemberJoinsBeforePublishing() {
        // With ifAttent 0 the user is not a member of c1, and the circle has a single tab.
        backend.ok("/neohealthcloud-user/api/bbs/circle/home", "{\"id\":\"c1\",\"name\":\"养生圈\",\"ifAttent\":0,"
                + "\"todayActiveCount\":\"12\",\"userPublishStatus\":1,\"tabs\":[{\"tabId\":\"0\",\"tabName\":\"全部\"}]}");
        backend.ok("/neohealthcloud-user/api/bbs/circle/joinLeaveCircle", "\"加入成功\"");
        open();
        click(home, R.id.iv_topic_publish);
        // Publishing as a non-member asks to join first; the join request follows the dialog, and
        // only then is the publish screen started.
        assertEquals("加入话题所在的圈子才能发帖哦", confirm());
        assertTrue(awaitRequest("/api/bbs/circle/joinLeaveCircle").getBody().readUtf8().contains("circleId=c1"));
        // The publish screen is started for a result, so it is read from the started-for-result
        // queue.
        waitUntil("the publish screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent publish = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PublishTopicActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("养生圈", publish.getStringExtra("circle_name"));
    }
}
