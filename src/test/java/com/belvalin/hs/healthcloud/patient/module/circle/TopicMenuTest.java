/*
 * Tests a topic's ⋯ panel and the report screen that the panel and a reply's long press lead to.
 * openMenu finds the panel's button by the drawable resource it was built from and clicks it; each
 * test then taps an entry in the dialog and checks the request sent, or the toast shown, against
 * answers that override the topic view wherever the author or review status matters. The
 * 1200dp-high qualifier keeps the topic and its replies laid out together.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.dialog;
import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** A topic's ⋯ panel (share, delete) and reporting a topic or a reply. */
@Config(qualifiers = "h1200dp")
public class TopicMenuTest extends AppTest {
    private static final String API = "/neohealthcloud-user/api/bbs";
    private TopicDetailActivity topic;

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    /** Opens the title bar's ⋯ (share, delete, report) panel. */
    private void openMenu() {
        View menu = findMenu(topic.getWindow().getDecorView());
        // isShown fails the test when the button exists but is hidden, since performClick would
        // still work on it.
        assertTrue(menu.isShown());
        menu.performClick();
        settle();
    }

    /**
     * Depth-first over the view tree in child order, returning the first ImageView whose drawable
     * Robolectric recorded as made from R.mipmap.ic_menu, or null when there is none.
     */
    private static View findMenu(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.mipmap.ic_menu) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ownTopicIsDeletedFromTheMenu() {
        // The topic's uid matches the signed-in uid 10001, and with it the panel offers 删除话题.
        backend.ok(API + "/topic/view", "{\"id\":\"t1\",\"uid\":\"10001\",\"title\":\"我的跑步打卡\",\"status\":1,\"userCommentStatus\":1,"
                + "\"commentCount\":\"1\",\"favorCount\":\"0\",\"topicContents\":[{\"content\":\"多喝水，早睡早起。\"}]}");
        backend.ok(API + "/user/delTopic", "\"删除成功\"");
        topic = TopicDetailTest.openTopic();
        openMenu();
        tap(dialog(), "删除话题");
        assertEquals("是否确认要永久删除该话题？", confirm());
        RecordedRequest delete = awaitRequest("/api/bbs/user/delTopic");
        assertEquals("DELETE", delete.getMethod());
        assertTrue(delete.getPath().contains("topicId=t1"));
        // The topic screen closes once the delete answer arrives.
        waitUntil("the topic to close", topic::isFinishing);
    }

    @Test
    public void topicIsReported() {
        backend.ok(API + "/report/topicReport", "\"举报成功\"");
        topic = TopicDetailTest.openTopic();
        openMenu();
        // With the default topic answer the panel offers reporting but no deletion.
        assertNull(findText(dialog(), "删除话题"));
        tap(dialog(), "举报话题");
        ReportActivity report = follow();
        waitUntil("the reasons", () -> texts(report).contains("广告营销"));
        assertTrue(texts(report).contains("你举报的是楼主 健康达人 的话题"));
        // The report button stays disabled until a reason is picked.
        assertFalse(report.findViewById(R.id.btn_report).isEnabled());
        tap(report, "广告营销");
        click(report, R.id.btn_report);
        String body = awaitRequest("/api/bbs/report/topicReport").getBody().readUtf8();
        // 广告营销 is sent as reportReason=1, and 人身攻击 below as 3.
        assertTrue(body, body.contains("topicId=t1") && body.contains("reportReason=1") && body.contains("uid=10001"));
        waitUntil("the report screen to close", report::isFinishing);
    }

    @Test
    public void replyIsReported() {
        backend.ok(API + "/report/commentReport", "\"举报成功\"");
        topic = TopicDetailTest.openTopic();
        rowOf(topic.getWindow().getDecorView(), "说得对，已收藏。").performLongClick();
        tap(dialog(), "举报");
        ReportActivity report = follow();
        waitUntil("the reasons", () -> texts(report).contains("人身攻击"));
        // For a reply, the heading names the reply's floor and author rather than the topic's
        // author.
        assertTrue(texts(report).contains("你举报的是 1楼 跑步爱好者 的评论"));
        tap(report, "人身攻击");
        click(report, R.id.btn_report);
        String body = awaitRequest("/api/bbs/report/commentReport").getBody().readUtf8();
        assertTrue(body, body.contains("commentId=m1") && body.contains("reportReason=3"));
    }

    @Test
    public void topicUnderReviewIsNotShared() {
        // With status 0 the topic counts as under review, and sharing it to 微信 is then refused
        // with a toast.
        backend.ok(API + "/topic/view", "{\"id\":\"t1\",\"uid\":\"20002\",\"title\":\"审核中的话题\",\"status\":0,\"userCommentStatus\":1,"
                + "\"commentCount\":\"1\",\"favorCount\":\"0\",\"topicContents\":[{\"content\":\"多喝水，早睡早起。\"}]}");
        topic = TopicDetailTest.openTopic();
        openMenu();
        tap(dialog(), "微信");
        assertEquals("该话题正在审核中，审核通过后才能分享", latestToast());
    }
}
