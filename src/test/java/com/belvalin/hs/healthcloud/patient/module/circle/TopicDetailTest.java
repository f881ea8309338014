package com.belvalin.hs.healthcloud.patient.module.circle;

import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.confirm;
import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.dialog;
import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.rowOf;
import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Arrays;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** J99: reading a topic, replying, voting, liking and collecting; J100: sharing, deleting and reporting. */
@Config(qualifiers = "h1200dp")
public class TopicDetailTest extends AppTest {
    private static final String API = "/neohealthcloud-user/api/bbs";
    private TopicDetailActivity topic;

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    private void open() {
        topic = launch(TopicDetailActivity.class, new Intent().putExtra("topic_id", "t1"));
        waitUntil("the topic and its replies", () -> texts(topic).containsAll(Arrays.asList("多喝水，早睡早起。", "说得对，已收藏。")));
    }

    /** Opens the title bar's ⋯ (share, delete, report) panel. */
    private void openMenu() {
        findMenu(topic.getWindow().getDecorView()).performClick();
        settle();
    }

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
    public void topicIsReadAndAnswered() {
        open();
        String view = backend.last("/api/bbs/topic/view").getPath();
        assertTrue(view, view.contains("uid=10001") && view.contains("topicId=t1"));
        String list = backend.last("/api/bbs/comment/list").getPath();
        assertTrue(list, list.contains("topicId=t1") && list.contains("page=1") && list.contains("getOwnerReply=0"));
        // the title's leading "2" carries the vote badge
        assertTrue(texts(topic).toString(), texts(topic).containsAll(Arrays.asList("2春季养生小贴士", "健康达人", "养生圈",
                "早睡早起", "多喝热水", "跑步爱好者", "1楼", "回复楼主")));

        backend.ok(API + "/comment/publish", "{\"floor\":2,\"commentId\":\"m2\"}");
        click(topic, R.id.tv_topic_reply);
        ((TextView) dialog().findViewById(R.id.edit_reply_content)).setText("谢谢分享");
        tap(dialog(), "发送");
        String body = awaitRequest("/api/bbs/comment/publish").getBody().readUtf8();
        assertTrue(body, body.contains("\"content\":\"谢谢分享\"") && body.contains("\"topicId\":\"t1\"")
                && body.contains("\"uid\":\"10001\""));
        backend.requests.clear();
        assertTrue(awaitRequest("/api/bbs/comment/list").getPath().contains("floor=2"));

        settle();
        backend.requests.clear();
        click(topic, R.id.rd_topic_louzhu);
        android.widget.RadioButton rb = (android.widget.RadioButton) topic.findViewById(R.id.rd_topic_louzhu);
        System.out.println("DBG checked=" + rb.isChecked() + " parent=" + rb.getParent() + " reqs=" + backend.requests.size());
        assertTrue(awaitRequest("/api/bbs/comment/list").getPath().contains("getOwnerReply=1"));
    }

    @Test
    public void voteIsCastAndTopicCollected() {
        backend.ok(API + "/topic/vote", "{\"voteInfo\":{\"voteId\":\"v1\",\"voteTotalCount\":4,\"voteItems\":["
                + "{\"itemId\":\"i1\",\"itemContent\":\"早睡早起\",\"voteCount\":2},{\"itemId\":\"i2\",\"itemContent\":\"多喝热水\",\"voteCount\":2}]}}");
        backend.ok(API + "/collect/addTopic", "\"收藏成功\"");
        open();
        tap(topic, "多喝热水");
        tap(topic, "投票");
        String vote = awaitRequest("/api/bbs/topic/vote").getBody().readUtf8();
        assertTrue(vote, vote.contains("topicId=t1") && vote.contains("voteId=v1") && vote.contains("voteItemId=i2"));
        waitUntil("the vote's result", () -> texts(topic).contains("2票"));

        click(topic, R.id.iv_topic_collect);
        assertTrue(awaitRequest("/api/bbs/collect/addTopic").getBody().readUtf8().contains("topicId=t1"));
        waitUntil("the topic to show as collected", () -> topic.findViewById(R.id.iv_topic_collect).isSelected());
    }

    @Test
    public void replyIsCopiedAndDeletedByAnAdmin() {
        UserManager.getInstance().getCurrentUser().isBBsAdmin = true;
        backend.ok(API + "/comment/delete", "\"删除成功\"");
        open();
        rowOf(topic.getWindow().getDecorView(), "说得对，已收藏。").performLongClick();
        tap(dialog(), "复制");
        assertEquals("评论已复制", latestToast());
        ClipboardManager clipboard = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("说得对，已收藏。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowOf(topic.getWindow().getDecorView(), "说得对，已收藏。").performLongClick();
        tap(dialog(), "删除");
        assertEquals("确定要删除此评论吗?", confirm());
        RecordedRequest delete = awaitRequest("/api/bbs/comment/delete");
        assertEquals("DELETE", delete.getMethod());
        assertTrue(delete.getPath().contains("commentId=m1"));
        waitUntil("the reply to show as deleted", () -> texts(topic).contains("该评论已被删除～"));
    }

    @Test
    public void voteWithoutChoiceIsRefused() {
        open();
        tap(topic, "投票");
        assertEquals("请选择一项再投票~", latestToast());
        assertNull(backend.last("/api/bbs/topic/vote"));
    }

    @Test
    public void topicIsLikedOnlyOnce() {
        backend.ok(API + "/favor/topic", "{\"favorCount\":\"6\"}");
        open();
        click(topic, R.id.iv_topic_zan);
        assertTrue(awaitRequest("/api/bbs/favor/topic").getBody().readUtf8().contains("topicId=t1"));
        waitUntil("six likes", () -> "6".equals(((TextView) topic.findViewById(R.id.tv_topic_zan_count)).getText().toString()));
        backend.requests.clear();
        click(topic, R.id.iv_topic_zan);
        settle();
        assertEquals("你已点赞了", latestToast());
        assertNull(backend.last("/api/bbs/favor/topic"));
    }

    @Test
    public void ownTopicIsDeletedFromTheMenu() {
        backend.ok(API + "/topic/view", "{\"id\":\"t1\",\"uid\":\"10001\",\"title\":\"我的跑步打卡\",\"status\":1,\"userCommentStatus\":1,"
                + "\"commentCount\":\"1\",\"favorCount\":\"0\",\"topicContents\":[{\"content\":\"多喝水，早睡早起。\"}]}");
        backend.ok(API + "/user/delTopic", "\"删除成功\"");
        open();
        openMenu();
        tap(dialog(), "删除话题");
        assertEquals("是否确认要永久删除该话题？", confirm());
        RecordedRequest delete = awaitRequest("/api/bbs/user/delTopic");
        assertEquals("DELETE", delete.getMethod());
        assertTrue(delete.getPath().contains("topicId=t1"));
        waitUntil("the topic to close", topic::isFinishing);
    }

    @Test
    public void topicIsReported() {
        backend.ok(API + "/report/topicReport", "\"举报成功\"");
        open();
        openMenu();
        assertNull(CircleScreens.findText(dialog(), "删除话题"));
        tap(dialog(), "举报话题");
        ReportActivity report = follow();
        waitUntil("the reasons", () -> texts(report).contains("广告营销"));
        assertTrue(texts(report).contains("你举报的是楼主 健康达人 的话题"));
        assertFalse(report.findViewById(R.id.btn_report).isEnabled());
        tap(report, "广告营销");
        click(report, R.id.btn_report);
        String body = awaitRequest("/api/bbs/report/topicReport").getBody().readUtf8();
        assertTrue(body, body.contains("topicId=t1") && body.contains("reportReason=1") && body.contains("uid=10001"));
        waitUntil("the report screen to close", report::isFinishing);
    }

    @Test
    public void replyIsReported() {
        backend.ok(API + "/report/commentReport", "\"举报成功\"");
        open();
        rowOf(topic.getWindow().getDecorView(), "说得对，已收藏。").performLongClick();
        tap(dialog(), "举报");
        ReportActivity report = follow();
        waitUntil("the reasons", () -> texts(report).contains("人身攻击"));
        assertTrue(texts(report).contains("你举报的是 1楼 跑步爱好者 的评论"));
        tap(report, "人身攻击");
        click(report, R.id.btn_report);
        String body = awaitRequest("/api/bbs/report/commentReport").getBody().readUtf8();
        assertTrue(body, body.contains("commentId=m1") && body.contains("reportReason=3"));
    }

    @Test
    public void topicUnderReviewIsNotShared() {
        backend.ok(API + "/topic/view", "{\"id\":\"t1\",\"uid\":\"20002\",\"title\":\"审核中的话题\",\"status\":0,\"userCommentStatus\":1,"
                + "\"commentCount\":\"1\",\"favorCount\":\"0\",\"topicContents\":[{\"content\":\"多喝水，早睡早起。\"}]}");
        open();
        openMenu();
        tap(dialog(), "微信");
        assertEquals("该话题正在审核中，审核通过后才能分享", latestToast());
    }
}
