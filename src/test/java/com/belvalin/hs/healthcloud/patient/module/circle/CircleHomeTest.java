/*
 * Opens MainActivity as a signed-in user, drops the screens the start launches by itself, switches
 * to tab 2 and keeps the CircleHomeFragment's view once hot topics and my circles have loaded. One
 * test checks the listed texts and that topic rows and circle rows open TopicDetailActivity and
 * CircleHomeListActivity with their ids. The other goes to the my-circles page, opens
 * MoreCircleActivity, joins a circle from a category list and sees that circle appear in my
 * circles.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/** Hot topics and my circles on tab 2, and discovering and joining circles. */
public class CircleHomeTest extends AppTest {
    /**
     * Launched in openCircleTab and shared by both tests.
     */
    private MainActivity main;
    /**
     * The view of the CircleHomeFragment; the tests also treat it as the ViewPager of its pages.
     */
    private View tab;

    @Before
    public void openCircleTab() {
        CircleScreens.withCircleCard(login());
        main = launch(MainActivity.class);
        // Drains every started intent, so later nextIntent calls see only what the tests start.
        while (nextIntent() != null) {
            // the start's own screens (address, tutorial) are not part of these jobs
        }
        // The tab is switched by clicking its container, as a user would.
        main.homeTabLayout.findViewById(R.id.tab_container_2).performClick();
        settle();
        // If there is more than one CircleHomeFragment, the last one found gives the view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CircleHomeFragment) {
                tab = fragment.getView();
            }
        }
        awaitRequest("/api/bbs/topic/hotList");
        awaitRequest("/api/bbs/circle/myCircleList");
        // Both lists must show a row before either test starts.
        waitUntil("the topics and circles", () -> textsIn(tab).containsAll(Arrays.asList("春季养生小贴士", "运动圈")));
    }

    @Test
    public void tabShowsHotTopicsAndMyCirclesAndOpensATopic() {
        assertTrue(backend.last("/api/bbs/circle/circleBannerList") != null);
        assertTrue(backend.last("/api/bbs/topic/hotList").getPath().contains("uid=10001"));
        assertTrue(backend.last("/api/bbs/circle/myCircleList").getPath().contains("uid=10001"));
        assertTrue(textsIn(tab).toString(), textsIn(tab).containsAll(Arrays.asList("健康达人", "养生圈 >", "多喝水，早睡早起。",
                "养生圈", "分享养生心得", "一起动起来")));

        rowOf(tab, "春季养生小贴士").performClick();
        Intent next = nextIntent();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("topic_id"));

        // A row in my circles opens that circle's home with its circle_id.
        rowOf(tab, "分享养生心得").performClick();
        next = nextIntent();
        assertEquals(CircleHomeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("circle_id"));
    }

    @Test
    public void moreCirclesListsCategoriesAndJoinsACircle() {
        backend.ok("/neohealthcloud-user/api/bbs/circle/joinLeaveCircle", "\"加入成功\"");
        // The page title, padded with spaces as the tab shows it, switches the pager.
        tap(main, " 我的圈子 ");
        // Page 1 of the pager is my circles.
        assertEquals(1, ((ViewPager) tab).getCurrentItem());
        tap(tab, "添加");
        MoreCircleActivity more = follow();
        awaitRequest("/api/bbs/circle/getCircleCategory");
        waitUntil("the circles of the first category", () -> texts(more).contains("控糖圈"));
        // The first category, id 1, is loaded for the user straight away.
        assertTrue(backend.requests.stream().anyMatch(r -> r.getPath().contains("getCirclesByCategoryId?uid=10001&categoryId=1")));
        assertTrue(texts(more).containsAll(Arrays.asList("健康生活", "慢病管理")));

        // Cleared so the awaitRequest calls below only see requests made after the join.
        backend.requests.clear();
        // Each row has its own join button.
        rowOf(more.getWindow().getDecorView(), "控糖圈").findViewById(R.id.tv_circle_join).performClick();
        String body = awaitRequest("/api/bbs/circle/joinLeaveCircle").getBody().readUtf8();
        // c3 is the id behind the tapped row.
        assertTrue(body, body.contains("circleId=c3") && body.contains("uid=10001"));
        // the category's list reloads, and my circles list the joined circle at once
        awaitRequest("/api/bbs/circle/getCirclesByCategoryId");
        waitUntil("my circles to list it", () -> textsIn(tab).contains("控糖圈"));
    }
}
