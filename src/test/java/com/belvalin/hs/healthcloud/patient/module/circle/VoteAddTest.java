/*
 * Checks two refusals on the vote screen opened from a fresh publish screen: each shows its toast
 * and leaves the screen open, since only a valid save finishes it.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** What the vote screen refuses (an option over 20 characters, fewer than two options). */
public class VoteAddTest extends AppTest {

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    @Test
    public void voteOptionLongerThanTwentyIsRefused() {
        VoteAddActivity vote = PublishTopicTest.openVote(PublishTopicTest.openPublish());
        // This first option has 21 characters, one over the limit, while the second is valid.
        PublishTopicTest.typeOption(vote, 0, "每天坚持走路一万步以上的朋友们请选这一项吧");
        PublishTopicTest.typeOption(vote, 1, "偶尔走走");
        click(vote, R.id.tv_save);
        assertEquals("选项不超过20字", latestToast());
        assertFalse(vote.isFinishing());
    }

    @Test
    public void voteNeedsTwoOptions() {
        VoteAddActivity vote = PublishTopicTest.openVote(PublishTopicTest.openPublish());
        // With only row 0 filled, the save is refused even though that text is itself valid.
        PublishTopicTest.typeOption(vote, 0, "只有一项");
        click(vote, R.id.tv_save);
        assertEquals("至少需要填写2个选项", latestToast());
        assertFalse(vote.isFinishing());
    }
}
