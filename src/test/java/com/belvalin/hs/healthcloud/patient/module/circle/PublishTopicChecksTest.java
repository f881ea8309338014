/*
 * Drives the publish screen with input it must refuse and checks that each refusal shows its toast
 * and sends nothing to the publish endpoint, or, for photos, that the grid stops offering to add
 * more. Each test signs in with the circle card, then opens the screen and presses 发布 through
 * PublishTopicTest's helpers, so a press fails the test whenever the button does not take touches.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** What the publish screen refuses (title, content, photos). */
public class PublishTopicChecksTest extends AppTest {

    @Before
    public void signIn() {
        CircleScreens.withCircleCard(login());
    }

    @Test
    public void titleShorterThanTwoIsRefused() {
        PublishTopicActivity screen = PublishTopicTest.openPublish();
        type(screen, R.id.et_title, "好");
        assertFalse(findText(screen.getWindow().getDecorView(), "发布").isClickable());
        // With a leading space the title has two characters, enough for 发布 to take touches, yet
        // pressing still brings the under-2 toast, so the check made on pressing does not count
        // that space as a character.
        type(screen, R.id.et_title, " 好");
        PublishTopicTest.pressPublish(screen);
        assertEquals("标题不能少于2字哟～", latestToast());
        assertNull(backend.last("/api/bbs/topic/publish"));
    }

    @Test
    public void titleLongerThanThirtyIsRefused() {
        PublishTopicActivity screen = PublishTopicTest.openPublish();
        type(screen, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        PublishTopicTest.pressPublish(screen);
        assertEquals("标题不能超过30字哟～", latestToast());
        assertNull(backend.last("/api/bbs/topic/publish"));
    }

    @Test
    public void contentLongerThan5000IsRefused() {
        PublishTopicActivity screen = PublishTopicTest.openPublish();
        type(screen, R.id.et_title, "长文");
        // 5001 NUL characters each replaced by 字 give exactly one character over the limit; the
        // counter shows 5001/5000, so typing past the limit is allowed and only publishing refuses
        // it.
        type(screen, R.id.et_content, new String(new char[5001]).replace('\0', '字'));
        assertEquals("5001/5000", ((TextView) screen.findViewById(R.id.tv_text_count)).getText().toString());
        PublishTopicTest.pressPublish(screen);
        assertEquals("话题内容必须为5000字以内", latestToast());
        assertNull(backend.last("/api/bbs/topic/publish"));
    }

    @Test
    public void atMostNinePhotosAreTaken() throws Exception {
        PublishTopicActivity screen = PublishTopicTest.openPublish();
        PublishTopicTest.pickPhotos(screen, pickedPhotos(10));
        GridView grid = (GridView) screen.findViewById(R.id.gv_photos);
        // Ten picked photos leave ten grid items, and the one at index 9, the add tile, hides its
        // iv_photo so nothing more can be picked from it.
        assertEquals(10, grid.getAdapter().getCount());
        View addTile = grid.getAdapter().getView(9, null, grid);
        assertEquals(View.GONE, addTile.findViewById(R.id.iv_photo).getVisibility());
    }
}
