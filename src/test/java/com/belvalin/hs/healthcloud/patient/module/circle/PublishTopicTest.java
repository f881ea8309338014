/*
 * Tests the whole publish flow under Robolectric: opening the screen from a circle or from a
 * draft, adding a vote on the vote screen, picking a photo, and checking the upload and publish
 * requests that reach the test backend. Robolectric starts no activity on its own, so each hop is
 * done by hand: the started intent is read from the shadow, the next screen is built from it, and
 * its result is fed back with receiveResult. The static helpers are shared with
 * PublishTopicChecksTest and VoteAddTest.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.TopicPost;
import com.belvalin.hs.healthcloud.patient.storage.TopicDraftStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Publishing a topic with a photo and a vote, from a circle or from a draft. */
public class PublishTopicTest extends AppTest {
    private static final String PUBLISH = "/neohealthcloud-user/api/bbs/topic/publish";

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    static PublishTopicActivity openPublish() {
        // Opens the screen already bound to circle c1, as a circle's publish button would, without
        // going through the circle home.
        return launch(PublishTopicActivity.class, new Intent().putExtra("circle_id", "c1").putExtra("circle_name", "养生圈"));
    }

    /** Presses the title bar's 发布 as a finger would: only while it takes touches. */
    static void pressPublish(Activity screen) {
        View button = findText(screen.getWindow().getDecorView(), "发布");
        assertTrue("发布 does not take touches", button.isClickable() && button.isEnabled());
        button.performClick();
        settle();
    }

    /** Taps the grid's add tile and returns what the gallery hands back. */
    static void pickPhotos(PublishTopicActivity screen, Intent picked) {
        GridView grid = (GridView) screen.findViewById(R.id.gv_photos);
        // The add tile is the grid's last child; tapping its image starts the gallery for a
        // result, and that same request is then answered with picked as if the user had chosen
        // from the gallery.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        settle();
    }

    static void typeOption(Activity vote, int row, String text) {
        // Rows are looked up among laid-out children, so row must be on screen; the tests rely on
        // rows 0 and 1 being there when the vote screen opens.
        android.view.ViewGroup list = (android.view.ViewGroup) vote.findViewById(R.id.recycler_view);
        ((TextView) list.getChildAt(row).findViewById(R.id.et_content)).setText(text);
    }

    static VoteAddActivity openVote(PublishTopicActivity screen) {
        click(screen, R.id.ll_vote_container);
        // peek, not get, leaves the vote request queued, so the caller can later take it with
        // getNextStartedActivityForResult and send the vote screen's result back to it.
        return Robolectric.buildActivity(VoteAddActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent)
                .setup().get();
    }

    @Test
    public void topicWithPhotoAndVoteIsPublishedFromTheCircle() throws Exception {
        // The bare path answers the photo upload, checked below as a POST to /, with the key and
        // hash of the stored image.
        backend.answer("/", "{\"key\":\"topic.jpg\",\"hash\":\"Fh1a\"}");
        backend.answer(PUBLISH, "{\"code\":0,\"msg\":\"发布成功，审核后展示\",\"data\":{\"topicId\":88}}");
        CircleHomeListActivity home = launch(CircleHomeListActivity.class, new Intent().putExtra("circle_id", "c1"));
        waitUntil("the circle", () -> texts(home).contains("今日：12"));
        click(home, R.id.iv_topic_publish);
        // The intent is kept so the publish screen's result can be sent back to the circle home
        // once it closes.
        Intent publishIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        PublishTopicActivity screen = Robolectric.buildActivity(PublishTopicActivity.class, publishIntent).setup().get();

        type(screen, R.id.et_title, "晨跑打卡第一天");
        type(screen, R.id.et_content, "今天跑了三公里。");
        VoteAddActivity vote = openVote(screen);
        typeOption(vote, 0, "坚持晨跑");
        typeOption(vote, 1, "改成夜跑");
        click(vote, R.id.tv_save);
        assertTrue(vote.isFinishing());
        // Relays the vote screen's result code and intent to the publish screen, which turns them
        // into the vote tips text.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(vote).getResultCode(), shadowOf(vote).getResultIntent());
        assertEquals("投票已添加，点击编辑", ((TextView) screen.findViewById(R.id.tv_vote_tips)).getText().toString());
        pickPhotos(screen, new Intent().setData(photo("run.png")));

        pressPublish(screen);
        assertEquals("POST", awaitRequest("/").getMethod());
        String body = awaitRequest("/api/bbs/topic/publish").getBody().readUtf8();
        // The uploaded photo reaches the body as the last image URL, ending with the 600 by 800
        // imageView2 suffix.
        assertTrue(body, body.contains("\"title\":\"晨跑打卡第一天\"") && body.contains("\"content\":\"今天跑了三公里。\"")
                && body.contains("\"circleId\":\"c1\"") && body.contains("\"uid\":\"10001\"")
                && body.contains("\"voteItems\":[\"坚持晨跑\",\"改成夜跑\"]")
                && body.contains("?imageView2/1/w/600/h/800\"]"));
        waitUntil("the screen to close", screen::isFinishing);

        // Cleared so the circle home request awaited below can only come from the reload after
        // publishing.
        backend.requests.clear();
        shadowOf(home).receiveResult(publishIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("发布成功，审核后展示", ((TextView) CircleScreens.dialog().findViewById(R.id.tv_confirm_msg)).getText());
        awaitRequest("/api/bbs/circle/home");
    }

    @Test
    public void leavingKeepsADraftThatComesBack() {
        PublishTopicActivity screen = openPublish();
        type(screen, R.id.et_title, "周末骑行计划");
        screen.onBackPressed();
        tap(CircleScreens.dialog(), "保存");
        assertTrue(screen.isFinishing());
        // Drafts are kept under the signed-in uid 10001, and the saved one keeps both circle and
        // title.
        TopicPost draft = new TopicDraftStore().getDraft().topicPostMap.get("10001").get(0);
        assertEquals("c1", draft.circleId);
        assertEquals("周末骑行计划", draft.title);

        // A fresh publish screen for circle c1 refills its title from that draft.
        PublishTopicActivity again = openPublish();
        assertEquals("周末骑行计划", ((TextView) again.findViewById(R.id.et_title)).getText().toString());
    }

    @Test
    public void draftForACircleNotJoinedJoinsItThenPublishes() {
        backend.ok("/neohealthcloud-user/api/bbs/user/isCanPublishTopic", "{\"status\":3,\"info\":\"请先加入圈子\"}");
        backend.ok("/neohealthcloud-user/api/bbs/circle/joinLeaveCircle", "\"加入成功\"");
        backend.ok(PUBLISH, "{\"topicId\":89}");
        TopicPost post = new TopicPost();
        post.circleId = "c3";
        post.circleName = "控糖圈";
        post.title = "控糖三个月的变化";
        post.content = "空腹血糖稳定了。";
        PublishTopicActivity screen = launch(PublishTopicActivity.class, new Intent().putExtra("topic_post", post).putExtra("position", 0));
        // The circle label comes from the draft post, since no circle extras were given.
        assertEquals("发布到  控糖圈", ((TextView) screen.findViewById(R.id.tv_circle_name)).getText().toString());

        pressPublish(screen);
        assertTrue(awaitRequest("/api/bbs/user/isCanPublishTopic").getPath().contains("circleId=c3"));
        waitUntil("the join offer", () -> CircleScreens.dialog().findViewById(R.id.tv_confirm_msg) != null);
        // isCanPublishTopic answered status 3, so pressing publish first offers to join;
        // confirming sends the join for c3 and then the publish without a second press.
        assertEquals("加入该圈子才能发布话题", confirm());
        assertTrue(awaitRequest("/api/bbs/circle/joinLeaveCircle").getBody().readUtf8().contains("circleId=c3"));
        String body = awaitRequest("/api/bbs/topic/publish").getBody().readUtf8();
        assertTrue(body, body.contains("\"title\":\"控糖三个月的变化\"") && body.contains("\"circleId\":\"c3\""));
        waitUntil("the screen to close", screen::isFinishing);
    }
}
