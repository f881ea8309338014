/*
 * Tests the forum lists of the Mine tab: favourites, my topics and replies, drafts, follows and
 * fans. touch() and swipeAndTapMenu() build real touch events, because removing a favourite or a
 * draft needs a left swipe that uncovers a menu. The draft test seeds TopicDraftStore for uid
 * 10001 and checks the stored list afterwards. The follow test clears the recorded requests
 * between its two screens, because both hit the same attent path.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicDraftData;
import com.belvalin.hs.healthcloud.patient.entity.TopicPost;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyAttentionActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.attention.MyFansActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.collect.MyCollectActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.topic.DraftBoxActivity;
import com.belvalin.hs.healthcloud.patient.module.mine.topic.MyTopicActivity;
import com.belvalin.hs.healthcloud.patient.storage.TopicDraftStore;
import java.util.ArrayList;
import okhttp3.mockwebserver.RecordedRequest;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** The forum lists of the Mine tab: favourites, my topics, replies and drafts, follows and fans. */
public class MyForumListsTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    /**
     * Coordinates are in the list's own space; each event is recycled after dispatch because
     * obtain() takes it from a pool.
     */
    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Swipes the row left to uncover its menu and taps the menu's (only) button. */
    private static void swipeAndTapMenu(View row) {
        View list = (View) row.getParent();
        // Vertical centre of the row and a point 2 px inside its right edge, both in the list's
        // coordinates since getTop() and getRight() are relative to the parent.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Moves 40 px and then 600 px left in all before lifting, so the row is dragged well past
        // its menu width.
        touch(list, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 600, y);
        touch(list, MotionEvent.ACTION_UP, x - 600, y);
        settle();
        // Taps the same point near the right edge, which the uncovered menu button now covers.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    @Test
    public void favouriteTopicIsListedAndRemovedBySwipe() {
        // Removing a favourite uses the addTopic path too; the topic id is sent in the form body.
        backend.ok("/neohealthcloud-user/api/bbs/collect/addTopic", "\"取消收藏成功\"");
        MyCollectActivity screen = launch(MyCollectActivity.class);
        awaitRequest("/api/bbs/collect/topicList");
        awaitRequest("/api/articleFavorite/list");
        settle();
        swipeAndTapMenu(MineTabTest.rowOf(screen, "春季养生小贴士"));
        assertEquals("您确定要删除该话题收藏吗？", confirm());
        assertTrue(awaitRequest("/api/bbs/collect/addTopic").getBody().readUtf8().contains("topicId=t1"));
        settle();
        // With its only favourite removed, the list shows its empty text.
        assertTrue(texts(screen).toString(), texts(screen).contains("您还没有收藏"));
    }

    @Test
    public void myTopicsAndRepliesOpenTheTopic() {
        // Opens on the topic tab with ban_status "0"; both the topic and the comment lists are
        // requested on opening.
        MyTopicActivity screen = launch(MyTopicActivity.class,
                new Intent().putExtra("select_tab", "select_topic_tab").putExtra("ban_status", "0"));
        awaitRequest("/api/bbs/user/topics");
        awaitRequest("/api/bbs/user/comments");
        settle();
        assertTrue(texts(screen).contains("原贴：春季养生小贴士"));
        MineTabTest.clickRow(screen, "我的跑步打卡");
        assertEquals("t9", nextIntent().getStringExtra("topic_id"));
        // tap() finds the text "草稿箱" in the window, since it is not a list row.
        tap(screen.getWindow().getDecorView(), "草稿箱");
        assertEquals(DraftBoxActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void draftIsReopenedOrDeleted() {
        TopicPost post = new TopicPost();
        post.uid = "10001";
        post.title = "周末骑行计划";
        post.circleName = "运动圈";
        post.time = System.currentTimeMillis();
        TopicDraftData drafts = new TopicDraftData();
        // Drafts are keyed by uid; the mutable ArrayList allows deletion to remove the entry from
        // the list.
        drafts.topicPostMap.put("10001", new ArrayList<>(java.util.Collections.singletonList(post)));
        new TopicDraftStore().saveDraft(drafts);
        DraftBoxActivity screen = launch(DraftBoxActivity.class);
        MineTabTest.clickRow(screen, "周末骑行计划");
        Intent edit = nextIntent();
        assertEquals("周末骑行计划", ((TopicPost) edit.getSerializableExtra("topic_post")).title);
        swipeAndTapMenu(MineTabTest.rowOf(screen, "周末骑行计划"));
        assertEquals("您确定要删除该草稿吗？", confirm());
        // The uid's list remains in the store but is empty after deletion.
        assertTrue(new TopicDraftStore().getDraft().topicPostMap.get("10001").isEmpty());
    }

    @Test
    public void followsAndFansCanBeUnfollowedAndFollowed() {
        // One stub answers both the unfollow and the follow request.
        backend.ok("/neohealthcloud-user/api/bbs/fans/attent", "{\"attentStatus\":\"2\"}");
        Activity follows = launch(MyAttentionActivity.class);
        assertTrue(awaitRequest("/api/bbs/fans/attentList").getPath().contains("uid=10001"));
        settle();
        MineTabTest.rowOf(follows, "健康达人").findViewById(R.id.iv_attention).performClick();
        RecordedRequest unfollow = awaitRequest("/api/bbs/fans/attent");
        // Unfollowing is a DELETE with the target in the query, whereas following below is a POST
        // with it in the body.
        assertEquals("DELETE", unfollow.getMethod());
        assertTrue(unfollow.getPath().contains("targetUid=20002"));

        // Clears the recorded requests so the second wait can only match the follow request made
        // from the fans screen.
        backend.requests.clear();
        Activity fans = launch(MyFansActivity.class);
        awaitRequest("/api/bbs/fans/fansList");
        settle();
        MineTabTest.rowOf(fans, "跑步爱好者").findViewById(R.id.iv_attention).performClick();
        RecordedRequest follow = awaitRequest("/api/bbs/fans/attent");
        assertEquals("POST", follow.getMethod());
        assertTrue(follow.getBody().readUtf8().contains("targetUid=20003"));
    }
}
