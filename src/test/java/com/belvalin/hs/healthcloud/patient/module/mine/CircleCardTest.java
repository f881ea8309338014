/*
 * Robolectric tests for the dialog that appears when a signed-in user opens the circle tab (pager
 * index 2). The setup logs in, launches MainActivity, drains the intents it started, switches the
 * pager and takes the latest dialog, which every test then drives. The upload test stubs the image
 * upload and the profile update on the fake backend and answers the avatar picker with a picked
 * photo. It then checks the request order: token, then an upload POST to "/", then an update whose
 * body carries both nickname and avatar. The other two tests check that a blank or over-long
 * nickname never reaches the backend.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The circle card offered on the first visit of the circle tab (nickname and avatar). */
public class CircleCardTest extends AppTest {
    private MainActivity main;
    private Dialog card;

    @Before
    public void openCircleTab() {
        login();
        main = launch(MainActivity.class);
        // Drains the intents queued by the app start, so later nextIntent() calls only see what a
        // test triggers.
        while (nextIntent() != null) {
        }
        // Selecting index 2 is what shows the card; settle() lets the dialog appear before
        // getLatestDialog() reads it.
        main.pager.setCurrentItem(2);
        settle();
        card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
    }

    /**
     * Settles after setting the text so code reacting to the text has run before a test checks the
     * start button.
     */
    private void enter(String nickname) {
        ((EditText) card.findViewById(R.id.et_nickname)).setText(nickname);
        settle();
    }

    @Test
    public void cardUploadsAvatarAndSavesNickname() throws Exception {
        backend.answer("/", "{\"key\":\"card.jpg\",\"hash\":\"Fh9y\"}");
        backend.ok("/neohealthcloud-user/api/user/nicknameAndAvatar/update",
                "{\"nick_name\":\"跑步小明\",\"avatar\":\"http://img.localhost/card.jpg\"}");
        card.findViewById(R.id.iv_circle_avatar).performClick();
        // Delivers RESULT_OK with the photo data from UserInfoTest.pickedPhoto() to the intent the
        // avatar click started, as if a photo had been picked.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                UserInfoTest.pickedPhoto());
        enter("跑步小明");
        card.findViewById(R.id.btn_start_circle).performClick();
        // The token request is awaited before the upload, so the test also fixes their order.
        awaitRequest("/api/spec/common/getQiniuToken");
        assertEquals("POST", awaitRequest("/").getMethod());
        String body = awaitRequest("/api/user/nicknameAndAvatar/update").getBody().readUtf8();
        assertTrue(body, body.contains("\"nick_name\":\"跑步小明\"") && body.contains("\"avatar\":\"http://img.localhost/"));
        waitUntil("the card to close", () -> !card.isShowing());
        assertEquals("跑步小明", UserManager.getInstance().getCurrentUser().nick_name);
    }

    @Test
    public void startStaysDisabledWhileNicknameIsBlank() {
        enter("   ");
        assertFalse(card.findViewById(R.id.btn_start_circle).isEnabled());
    }

    @Test
    public void nicknameOverTenCharactersIsRefused() {
        // Eleven characters, one over the limit of ten, yet not blank, so the click gets past the
        // enabled check and reaches the length check.
        enter("一二三四五六七八九十十");
        card.findViewById(R.id.btn_start_circle).performClick();
        settle();
        assertEquals("昵称不能超过10个字符", latestToast());
        assertNull(backend.last("/api/user/nicknameAndAvatar/update"));
        assertTrue(card.isShowing());
    }
}
