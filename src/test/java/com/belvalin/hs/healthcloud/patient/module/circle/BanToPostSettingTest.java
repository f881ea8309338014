/*
 * Signs in as a forum admin who already has a circle card, then drives BanToPostSettingActivity.
 * Every opening of the screen first looks up the user's current ban state through
 * userlocking/search. Picking a duration and a reason posts to userlocking/enable, and lifting a
 * ban asks for confirmation before posting to userlocking/disable. The submit button stays
 * disabled until a duration is picked, and a reason over 50 characters is refused with a toast and
 * no request.
 */
package com.belvalin.hs.healthcloud.patient.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** A forum admin bans and unbans a user from their homepage. */
public class BanToPostSettingTest extends AppTest {
    /**
     * Answers are registered under this full path, while the checks below match on the part after
     * the prefix.
     */
    private static final String API = "/neohealthcloud-user/api/bbs/userlocking";

    @Before
    public void signInAsAdmin() {
        User admin = login();
        // The flag is set before withCircleCard saves the user, so the stored user is an admin
        // too.
        admin.isBBsAdmin = true;
        CircleScreens.withCircleCard(admin);
    }

    private BanToPostSettingActivity openBan(boolean banned) {
        // state is true for a user who is already banned, as in adminLiftsABan, and false for one
        // who can be banned.
        BanToPostSettingActivity ban = launch(BanToPostSettingActivity.class, new Intent().putExtra("uid", "20002")
                .putExtra("state", banned).putExtra("nickname", "健康达人"));
        assertTrue(awaitRequest("/api/bbs/userlocking/search").getPath().contains("uid=20002"));
        waitUntil("the user's ban state", () -> texts(ban).contains("健康达人"));
        return ban;
    }

    @Test
    public void adminBansAUserFromTheirHomepage() {
        // Registered before the screens open, so the answer is ready when submit posts.
        backend.ok(API + "/enable", "\"禁言成功\"");
        PersonalHomepageActivity home = launch(PersonalHomepageActivity.class, new Intent().putExtra("uid", "20002"));
        waitUntil("the ban button", () -> texts(home).contains("设置禁言"));
        click(home, R.id.tv_silence);
        BanToPostSettingActivity ban = follow();
        awaitRequest("/api/bbs/userlocking/search");
        waitUntil("the user's ban state", () -> texts(ban).contains("健康达人"));
        tap(ban, "12小时");
        type(ban, R.id.et_ban_to_post_resson, "发布广告");
        // The counter shows the reason's length out of the 50 allowed; the typed reason has 4
        // characters.
        assertTrue(texts(ban).contains("4/50"));
        click(ban, R.id.btn_ban_to_post_submit);
        String body = awaitRequest("/api/bbs/userlocking/enable").getBody().readUtf8();
        // The body is form-encoded, so the reason appears percent-encoded; expire=12 comes from
        // the 12-hour choice.
        assertTrue(body, body.contains("uid=20002") && body.contains("loginUid=10001") && body.contains("expire=12")
                && body.contains("reason=%E5%8F%91%E5%B8%83%E5%B9%BF%E5%91%8A"));
        waitUntil("the ban screen to close", ban::isFinishing);
        // The homepage shows the banned label once the ban screen has closed.
        assertTrue(texts(home).contains("已禁言"));
    }

    @Test
    public void adminLiftsABan() {
        // The search answer describes an existing ban, whose reason the screen shows before
        // offering to lift it.
        backend.ok(API + "/search", "{\"expire\":\"24\",\"reason\":\"多次发布广告\"}");
        backend.ok(API + "/disable", "\"解除成功\"");
        BanToPostSettingActivity ban = openBan(true);
        waitUntil("the ban's reason", () -> texts(ban).contains("多次发布广告"));
        click(ban, R.id.btn_ban_to_post_submit);
        // Lifting asks first, and the disable request is only awaited after this dialog.
        assertEquals("确认解除该用户禁言吗？", confirm());
        String body = awaitRequest("/api/bbs/userlocking/disable").getBody().readUtf8();
        assertTrue(body, body.contains("uid=20002") && body.contains("loginUid=10001"));
        waitUntil("the ban screen to close", ban::isFinishing);
    }

    @Test
    public void banNeedsADuration() {
        BanToPostSettingActivity ban = openBan(false);
        // No duration is picked yet, so submit starts out disabled.
        assertFalse(ban.findViewById(R.id.btn_ban_to_post_submit).isEnabled());
    }

    @Test
    public void reasonLongerThanFiftyIsRefused() {
        BanToPostSettingActivity ban = openBan(false);
        tap(ban, "永久禁言");
        // 51 copies of one character, made by replacing the NULs of a fresh char array: one over
        // the limit.
        type(ban, R.id.et_ban_to_post_resson, new String(new char[51]).replace('\0', '广'));
        click(ban, R.id.btn_ban_to_post_submit);
        assertEquals("禁言原因不超过50字", latestToast());
        // The refusal happens before any request is sent.
        assertNull(backend.last("/api/bbs/userlocking/enable"));
    }
}
