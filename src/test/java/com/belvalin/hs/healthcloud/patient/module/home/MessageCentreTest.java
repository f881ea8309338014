/*
 * Exercises the message centre opened from the home message icon. Category rows must show a red
 * dot only when unread, and a family invitation is agreed to with a POST. An unread system message
 * is marked read and then opened as a web page, and a long-pressed message is deleted after a
 * confirm dialog, followed by a list reload. A circle notice opens the ban detail. Setup waits for
 * the index call and the '家庭消息' row, and openCategory returns a list screen only after its request
 * and a known first row have been seen.
 */
package com.belvalin.hs.healthcloud.patient.module.home;

import static com.belvalin.hs.healthcloud.patient.module.home.HomeScreens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloud.patient.module.home.message.MyMessageActivity;
import com.belvalin.hs.healthcloud.patient.module.home.message.MyMessageHomeActivity;
import com.belvalin.hs.healthcloud.patient.module.home.message.MyMsgCircleActivity;
import com.belvalin.hs.healthcloud.patient.module.home.message.MyMsgCircleDetailActivity;
import java.util.Arrays;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** The message centre, its category lists, reading, deleting, a family invitation, a circle notice. */
public class MessageCentreTest extends AppTest {

    private MyMessageHomeActivity centre;

    @Before
    public void openCentre() {
        login();
        MainActivity main = launch(MainActivity.class);
        while (nextIntent() != null) {
            // screens the start itself asked for are not part of this job
        }
        click(main, R.id.home_msg_img);
        centre = follow();
        awaitRequest("/api/msgcenter/index");
        waitUntil("the categories", () -> texts(centre).contains("家庭消息"));
    }

    /**
     * Waiting for both the list request and firstRow keeps the test's taps from running before the
     * rows exist.
     */
    private MyMessageActivity openCategory(String title, String listPath, String firstRow) {
        tap(centre, title);
        MyMessageActivity list = follow();
        awaitRequest(listPath);
        waitUntil("the messages", () -> texts(list).contains(firstRow));
        return list;
    }

    @Test
    public void onlyUnreadCategoriesShowTheRedDot() {
        assertTrue(redDotOf("系统消息").isShown());
        assertFalse(redDotOf("健康圈消息").isShown());
    }

    /**
     * Climbs from the category's text view through its parents to the first ancestor that contains
     * a redPoint view, so the dot returned belongs to that category's row and not to a
     * neighbouring one.
     */
    private View redDotOf(String category) {
        View row = findText(centre.getWindow().getDecorView(), category);
        while (row.findViewById(R.id.redPoint) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.redPoint);
    }

    @Test
    public void familyInvitationIsAccepted() {
        MyMessageActivity family = openCategory("家庭消息", "/api/family/message/list", "家庭邀请");
        // The invitation reply is stubbed before the tap, so an answer is in place when the app
        // posts the reply.
        backend.ok("/neohealthcloud-user/api/family/member/invitation", "null");
        tap(family, "同意");

        RecordedRequest reply = awaitRequest("/api/family/member/invitation");
        assertEquals("POST", reply.getMethod());
        String body = reply.getBody().readUtf8();
        assertTrue(body, body.contains("invitation_id=5501") && body.contains("agree=true"));
        // The wait holds until exactly two texts in the list read '已通过'.
        waitUntil("the answered invitation", () -> java.util.Collections.frequency(texts(family), "已通过") == 2);
    }

    @Test
    public void unreadMessageIsMarkedReadAndOpened() {
        MyMessageActivity system = openCategory("系统消息", "/api/system/message/list", "版本更新");
        // The read-status answer is stubbed before the tap, and the test expects the status POST
        // to come before the message page opens.
        backend.ok("/neohealthcloud-user/api/msgcenter/message/status", "{\"read\":true}");
        tap(system, "版本更新");

        String body = awaitRequest("/api/msgcenter/message/status").getBody().readUtf8();
        assertTrue(body, body.contains("msgID=9001") && body.contains("msgType=0"));
        // Peeking leaves the started intent in place, so nextIntent() below still returns it.
        waitUntil("the message page", () -> org.robolectric.Shadows.shadowOf(system).peekNextStartedActivity() != null);
        Intent page = nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.localhost/notice/9001", page.getStringExtra("url"));
    }

    @Test
    public void messageIsDeletedAfterConfirming() {
        MyMessageActivity system = openCategory("系统消息", "/api/system/message/list", "服务通知");
        backend.ok("/neohealthcloud-user/api/msgcenter/delete", "null");
        View row = findText(system.getWindow().getDecorView(), "服务通知");
        // The text view itself has no click listener, so the long press goes to its first ancestor
        // that has one, taken to be the message row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        assertEquals("确定要删除此条消息吗?", dialogMessage());
        // Clearing here drops the list request made earlier, so the list request awaited after the
        // delete can only be a reload.
        backend.requests.clear();
        confirm();

        RecordedRequest delete = awaitRequest("/api/msgcenter/delete");
        assertEquals("POST", delete.getMethod());
        // Path and body are joined, so the check passes whether msgID and msgType travel in the
        // query or in the form body.
        String sent = delete.getPath() + delete.getBody().readUtf8();
        assertTrue(sent, sent.contains("msgID=9002") && sent.contains("msgType=0"));
        awaitRequest("/api/system/message/list");
    }

    @Test
    public void circleNoticeOpensTheBanDetail() {
        tap(centre, "健康圈消息");
        MyMsgCircleActivity circle = follow();
        awaitRequest("/api/bbs/sysnotice/message/list");
        // The '通知' tab is tapped before waiting, because the notice text is looked for under that
        // tab.
        tap(circle, "通知");
        waitUntil("the notices", () -> texts(circle).contains("您因发布广告信息被禁言7天，点击查看详情"));
        tap(circle, "您因发布广告信息被禁言7天，点击查看详情");

        Activity detail = openNext();
        assertEquals(MyMsgCircleDetailActivity.class, detail.getClass());
        // The detail screen is expected to ask for the ban with banID=3001.
        assertTrue(awaitRequest("/api/bbs/userlocking/detail").getPath().contains("banID=3001"));
        waitUntil("the ban", () -> texts(detail).containsAll(Arrays.asList("禁言7天", "发布广告信息")));
    }
}
