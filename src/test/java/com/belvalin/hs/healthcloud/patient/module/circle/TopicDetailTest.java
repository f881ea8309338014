/*
 * Tests the topic detail screen under Robolectric against the test backend's answers for topic t1:
 * loading the topic and its replies, replying, filtering to the author's replies, voting,
 * collecting, liking once, and copying or deleting a reply as an admin. Each action is checked by
 * the request it sends (its path, method or form body) and by what the screen shows once the
 * answer arrives. The 1200dp-high qualifier gives room for the topic and its replies to be laid
 * out together, so their texts can be found and tapped.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.dialog;
import static com.belvalin.hs.healthcloud.patient.module.circle.CircleScreens.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Arrays;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Reading a topic, replying, voting, liking, collecting, copying and deleting replies. */
@Config(qualifiers = "h1200dp")
public class TopicDetailTest extends AppTest {
    private static final String API = "/neohealthcloud-user/api/bbs";
    private TopicDetailActivity topic;

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    /**
     * Shared with TopicMenuTest; it returns only after both the topic's content and the first
     * reply are on screen, so tests can act on either at once.
     */
    static TopicDetailActivity openTopic() {
        TopicDetailActivity topic = launch(TopicDetailActivity.class, new Intent().putExtra("topic_id", "t1"));
        waitUntil("the topic and its replies", () -> texts(topic).containsAll(Arrays.asList("多喝水，早睡早起。", "说得对，已收藏。")));
        return topic;
    }

    @Test
    public void topicIsReadAndAnswered() {
        topic = openTopic();
        String view = backend.last("/api/bbs/topic/view").getPath();
        assertTrue(view, view.contains("uid=10001") && view.contains("topicId=t1"));
        String list = backend.last("/api/bbs/comment/list").getPath();
        assertTrue(list, list.contains("topicId=t1") && list.contains("page=1") && list.contains("getOwnerReply=0"));
        // the title's leading "2" carries the vote badge
        assertTrue(texts(topic).toString(), texts(topic).containsAll(Arrays.asList("2春季养生小贴士", "健康达人", "养生圈",
                "早睡早起", "多喝热水", "跑步爱好者", "1楼", "回复楼主")));

        // The floor in this answer is what the reply list is then reloaded from, as the floor=2
        // query below shows.
        backend.ok(API + "/comment/publish", "{\"floor\":2,\"commentId\":\"m2\"}");
        click(topic, R.id.tv_topic_reply);
        ((TextView) dialog().findViewById(R.id.edit_reply_content)).setText("谢谢分享");
        tap(dialog(), "发送");
        String body = awaitRequest("/api/bbs/comment/publish").getBody().readUtf8();
        assertTrue(body, body.contains("\"content\":\"谢谢分享\"") && body.contains("\"topicId\":\"t1\"")
                && body.contains("\"uid\":\"10001\""));
        waitUntil("the replies to reload at the new floor",
                () -> backend.requests.stream().anyMatch(r -> r.getPath().contains("/comment/list?topicId=t1&page=1&floor=2")));

        // The 楼主 button reloads page 1 with getOwnerReply=1 as the last query parameter, where the
        // first load sent 0.
        click(topic, R.id.rd_topic_louzhu);
        waitUntil("the author's replies only",
                () -> backend.requests.stream().anyMatch(r -> r.getPath().contains("/comment/list?topicId=t1&page=1") && r.getPath().endsWith("getOwnerReply=1")));
    }

    @Test
    public void voteIsCastAndTopicCollected() {
        // Both items end with two votes, so the 2票 awaited below comes from this answer.
        backend.ok(API + "/topic/vote", "{\"voteInfo\":{\"voteId\":\"v1\",\"voteTotalCount\":4,\"voteItems\":["
                + "{\"itemId\":\"i1\",\"itemContent\":\"早睡早起\",\"voteCount\":2},{\"itemId\":\"i2\",\"itemContent\":\"多喝热水\",\"voteCount\":2}]}}");
        backend.ok(API + "/collect/addTopic", "\"收藏成功\"");
        topic = openTopic();
        tap(topic, "多喝热水");
        tap(topic, "投票");
        // The vote goes as form fields, not JSON, carrying vote id v1 and item i2, the one tapped
        // as 多喝热水.
        String vote = awaitRequest("/api/bbs/topic/vote").getBody().readUtf8();
        assertTrue(vote, vote.contains("topicId=t1") && vote.contains("voteId=v1") && vote.contains("voteItemId=i2"));
        waitUntil("the vote's result", () -> texts(topic).contains("2票"));

        click(topic, R.id.iv_topic_collect);
        assertTrue(awaitRequest("/api/bbs/collect/addTopic").getBody().readUtf8().contains("topicId=t1"));
        waitUntil("the topic to show as collected", () -> topic.findViewById(R.id.iv_topic_collect).isSelected());
    }

    @Test
    public void replyIsCopiedAndDeletedByAnAdmin() {
        // Set on the signed-in user before the topic opens, so the reply's long-press dialog
        // includes 删除.
        UserManager.getInstance().getCurrentUser().isBBsAdmin = true;
        backend.ok(API + "/comment/delete", "\"删除成功\"");
        topic = openTopic();
        rowOf(topic.getWindow().getDecorView(), "说得对，已收藏。").performLongClick();
        tap(dialog(), "复制");
        assertEquals("评论已复制", latestToast());
        ClipboardManager clipboard = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("说得对，已收藏。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowOf(topic.getWindow().getDecorView(), "说得对，已收藏。").performLongClick();
        tap(dialog(), "删除");
        assertEquals("确定要删除此评论吗?", confirm());
        RecordedRequest delete = awaitRequest("/api/bbs/comment/delete");
        // Deletion is an HTTP DELETE with the comment id in the query, and the reply then stays
        // listed with a deleted marker.
        assertEquals("DELETE", delete.getMethod());
        assertTrue(delete.getPath().contains("commentId=m1"));
        waitUntil("the reply to show as deleted", () -> texts(topic).contains("该评论已被删除～"));
    }

    @Test
    public void voteWithoutChoiceIsRefused() {
        topic = openTopic();
        tap(topic, "投票");
        assertEquals("请选择一项再投票~", latestToast());
        // No item was chosen, so the toast is the only outcome and no vote request goes out.
        assertNull(backend.last("/api/bbs/topic/vote"));
    }

    @Test
    public void topicIsLikedOnlyOnce() {
        backend.ok(API + "/favor/topic", "{\"favorCount\":\"6\"}");
        topic = openTopic();
        click(topic, R.id.iv_topic_zan);
        assertTrue(awaitRequest("/api/bbs/favor/topic").getBody().readUtf8().contains("topicId=t1"));
        waitUntil("six likes", () -> "6".equals(((TextView) topic.findViewById(R.id.tv_topic_zan_count)).getText().toString()));
        // Cleared so any second like request would be seen; settle lets it be sent before
        // asserting that none was.
        backend.requests.clear();
        click(topic, R.id.iv_topic_zan);
        settle();
        assertEquals("你已点赞了", latestToast());
        assertNull(backend.last("/api/bbs/favor/topic"));
    }
}
