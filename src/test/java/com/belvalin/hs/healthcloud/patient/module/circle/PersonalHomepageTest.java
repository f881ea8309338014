/*
 * Signs in as user 10001 and checks PersonalHomepageActivity. For another user, reached from a
 * topic's avatar, it loads the home and topics for targetUid 20002 and shows the counts and a
 * follow button. Two clicks on that button send a POST and then a DELETE to the attent path, and
 * the reply tab loads the user's replies. On one's own homepage the contact actions and the follow
 * button are hidden, the edit icon opens NickNameEditActivity with the current nickname, and a
 * UserUpdateEvent returns the page to its topics tab.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.NickNameEditActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import de.greenrobot.event.EventBus;
import java.util.Arrays;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/** A user's homepage (topics, replies, follow/unfollow, editing one's own). */
public class PersonalHomepageTest extends AppTest {
    /**
     * Answers are registered under this full path, while requests are awaited by the part after
     * the prefix.
     */
    private static final String ATTENT = "/neohealthcloud-user/api/bbs/fans/attent";

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    @Test
    public void authorIsFollowedAndUnfollowedFromTheirTopic() {
        // The avatar shown on topic t1 leads to user 20002's homepage.
        TopicDetailActivity topic = launch(TopicDetailActivity.class, new Intent().putExtra("topic_id", "t1"));
        waitUntil("the topic", () -> texts(topic).contains("健康达人"));
        click(topic, R.id.iv_avatar);
        PersonalHomepageActivity home = follow();
        String request = awaitRequest("/api/bbs/user/home").getPath();
        // Both the viewer's uid and the viewed user's id are sent.
        assertTrue(request, request.contains("uid=10001") && request.contains("targetUid=20002"));
        assertTrue(awaitRequest("/api/bbs/user/topics").getPath().contains("targetUid=20002"));
        waitUntil("the user's topics", () -> texts(home).contains("我的跑步打卡"));
        assertTrue(texts(home).toString(), texts(home).containsAll(Arrays.asList("健康达人", "关注 3", "粉丝 8", "实名", "关注")));

        // An attentStatus of 1 in the answer is what turns the button into the followed state.
        backend.ok(ATTENT, "{\"attentStatus\":1}");
        click(home, R.id.tv_follow);
        RecordedRequest follow = awaitRequest("/api/bbs/fans/attent");
        assertEquals("POST", follow.getMethod());
        assertTrue(follow.getBody().readUtf8().contains("targetUid=20002"));
        waitUntil("the follow to show", () -> texts(home).contains("已关注"));

        // Cleared so the next awaitRequest cannot match the follow request already recorded.
        backend.requests.clear();
        backend.ok(ATTENT, "\"取消成功\"");
        // A second click on a followed user unfollows them.
        click(home, R.id.tv_follow);
        RecordedRequest unfollow = awaitRequest("/api/bbs/fans/attent");
        assertEquals("DELETE", unfollow.getMethod());
        assertTrue(unfollow.getPath().contains("targetUid=20002"));
        waitUntil("the unfollow to show", () -> !texts(home).contains("已关注"));

        // The reply tab fetches the user's comments.
        click(home, R.id.rb_tab_reply);
        assertTrue(awaitRequest("/api/bbs/user/comments").getPath().contains("targetUid=20002"));
        waitUntil("the user's replies", () -> texts(home).contains("原贴：春季养生小贴士"));
    }

    @Test
    public void ownHomepageOffersEditingTheNickname() {
        // The uid matches the signed-in user, so the page is one's own.
        backend.ok("/neohealthcloud-user/api/bbs/user/home", "{\"uid\":\"10001\",\"nickName\":\"小明\",\"banStatus\":0,\"isAdmin\":0,"
                + "\"fansCount\":1,\"attentCount\":2,\"attentStatus\":0}");
        PersonalHomepageActivity home = launch(PersonalHomepageActivity.class, new Intent().putExtra("uid", "10001"));
        waitUntil("the user's topics", () -> texts(home).contains("我的跑步打卡"));
        // On one's own page there are no contact actions and no follow button.
        assertEquals(View.GONE, home.findViewById(R.id.ll_contact_action).getVisibility());
        assertFalse(home.findViewById(R.id.tv_follow).isShown());
        click(home, R.id.iv_user_edit);
        Intent edit = nextIntent();
        assertEquals(NickNameEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("小明", edit.getStringExtra("nickname"));

        // The page switches to replies first, so the event's effect on the selected tab can be
        // seen.
        click(home, R.id.rb_tab_reply);
        waitUntil("the user's replies", () -> texts(home).contains("原贴：春季养生小贴士"));
        EventBus.getDefault().post(new UserUpdateEvent()); // the new nickname is saved
        waitUntil("the user's topics", () -> texts(home).contains("我的跑步打卡"));
        // After the event, the page is back on the topic tab.
        assertTrue(((RadioButton) home.findViewById(R.id.rb_tab_topic)).isChecked());
    }
}
