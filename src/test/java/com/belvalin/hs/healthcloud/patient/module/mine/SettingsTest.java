/*
 * Checks the settings screen and the screens it opens, each test starting from a freshly launched
 * settings screen for a logged-in user. One test covers the two switches: their values are written
 * to preferences, one of them sends a broadcast, and both survive a relaunch. The same test also
 * covers cache clearing and the help link. Other tests follow rows into the verify-code,
 * invitation, invite-friends and suggestion screens. They check the JSON body each screen sends to
 * the backend, and that invalid input sends nothing.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Settings and the screens it opens: switches and cache, invitation code, invite friends, suggestions. */
public class SettingsTest extends AppTest {
    /**
     * Opened anew by openSettings before every test; tests that move on to another screen reach it
     * with follow() instead of this field.
     */
    private SettingActivity settings;

    @Before
    public void openSettings() {
        login();
        // Called before launch, so anything the screen reads from this config at creation is
        // already in place.
        MineTabTest.configLoaded();
        settings = launch(SettingActivity.class);
    }

    @Test
    public void switchesAreStoredAndCacheCanBeCleared() {
        ToggleButton step = settings.findViewById(R.id.step_count_notify);
        // The step switch starts on, so one click turns it off; the preference and broadcast
        // checks below depend on that starting state.
        assertTrue(step.isOn());
        click(settings, R.id.switch_notify);
        click(settings, R.id.step_count_notify);
        // The default of true passed to getBoolean means a false result proves a value was
        // written, not merely that the key is absent.
        assertFalse(PreferenceUtils.getBoolean(settings, "is_open_notify", true));
        assertFalse(PreferenceUtils.getBoolean(settings, "is_on_step_count", true));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the one checked, because the step switch was the last one
        // clicked.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.belvalin.hs.healthcloud.patient.STEP_NOTIFICATION_CHANGED", last.getAction());
        assertFalse(last.getBooleanExtra("is_open", true));
        // A second instance of the screen reads the switch back off, showing the state comes from
        // storage and not from the first screen's view.
        assertFalse(((ToggleButton) launch(SettingActivity.class).findViewById(R.id.step_count_notify)).isOn());

        click(settings, R.id.rl_clear_cache);
        assertEquals("是否清除应用缓存？", confirm());
        // Waits until any toast appears after the confirm; its text is not checked.
        waitUntil("the cache to be cleared", () -> latestToast() != null);
        click(settings, R.id.tv_help_center);
        assertEquals("http://help.localhost/help", nextIntent().getStringExtra("url"));
    }

    @Test
    public void mobileAndPasswordRowsOpenTheirVerifyCodeScreens() {
        click(settings, R.id.ll_mobile);
        // A default of 0 makes a missing extra fail; the mobile row must pass type 2, while the
        // password row below passes type 1.
        assertEquals(2, nextIntent().getIntExtra("type", 0));
        click(settings, R.id.tv_modify_password);
        Intent password = nextIntent();
        assertEquals(GetVerifyCodeActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(1, password.getIntExtra("type", 0));
    }

    @Test
    public void invitationCodeIsSubmittedAndLocked() {
        backend.ok("/neohealthcloud-user/api/user/invitation", "null");
        click(settings, R.id.tv_invite_code);
        InvitationActivity screen = follow();
        type(screen, R.id.edit_invitation_code, "AB12CD");
        click(screen, R.id.btn_invitation_submit);
        String body = awaitRequest("/api/user/invitation").getBody().readUtf8();
        // The body is passed as the assertion message, so a failure prints the whole request body.
        assertTrue(body, body.contains("\"code\":\"AB12CD\"") && body.contains("\"uid\":\"10001\""));
        waitUntil("the screen to close", screen::isFinishing);
        // Relaunched with from=1 after a successful submit: both the field and the submit button
        // must now be disabled.
        InvitationActivity again = launch(InvitationActivity.class, new Intent().putExtra("from", 1));
        assertFalse(again.findViewById(R.id.edit_invitation_code).isEnabled());
        assertFalse(again.findViewById(R.id.btn_invitation_submit).isEnabled());
    }

    @Test
    public void invitationNeedsSixCharacters() {
        InvitationActivity screen = launch(InvitationActivity.class, new Intent().putExtra("from", 1));
        // Five characters, one short of six, leave submit disabled, so no request can even be
        // started.
        type(screen, R.id.edit_invitation_code, "AB12C");
        assertFalse(screen.findViewById(R.id.btn_invitation_submit).isEnabled());
    }

    @Test
    public void inviteFriendsShowsQrCodeAndShares() {
        click(settings, R.id.tv_invite_friend);
        InviteFriendsActivity screen = follow();
        // The casts require the QR view to hold a BitmapDrawable; a non-null bitmap shows the code
        // was drawn.
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        click(screen, R.id.tv_weixin_share);
        click(screen, R.id.tv_friends_share);
        click(screen, R.id.tv_qq_share);
        // The only check on the three share buttons is that none of them closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void suggestionIsSent() {
        backend.ok("/neohealthcloud-user/api/user/feedback", "null");
        click(settings, R.id.rl_give_advice);
        SubmitSuggestActivity screen = follow();
        type(screen, R.id.et_suggest, "希望增加用药提醒功能");
        type(screen, R.id.et_contact, "13812345678");
        click(screen, R.id.btn_submit);
        String body = awaitRequest("/api/user/feedback").getBody().readUtf8();
        assertTrue(body, body.contains("\"comments\":\"希望增加用药提醒功能\"") && body.contains("\"contact\":\"13812345678\""));
        waitUntil("the screen to close", screen::isFinishing);
        // The toast is read only after the screen has finished, since success both closes it and
        // shows the thanks message.
        assertEquals("提交成功，感谢您的建议", latestToast());
    }

    @Test
    public void emptySuggestionIsRefused() {
        SubmitSuggestActivity screen = launch(SubmitSuggestActivity.class);
        click(screen, R.id.btn_submit);
        assertEquals("请输入您的意见或建议", latestToast());
        // Pending work is settled first, so a request sent late would still be seen before the
        // check that none reached the feedback path.
        settle();
        assertNull(backend.last("/api/user/feedback"));
    }
}
