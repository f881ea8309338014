/*
 * Checks how the status request routes verification. The profile's verification row opens a
 * chooser screen, which asks for the status by uid and then finishes. A reply with identifytype 0
 * leads to a screen listing five verification ways, and an empty reply ends with a toast asking
 * for the server to be checked.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.mine.UserInfoActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** The verification status decides the next page. */
public class AuthChooseTest extends AppTest {
    /**
     * Full registered path, kept package-private so other tests can register the same status
     * reply.
     */
    static final String STATUS = "/neohealthcloud-user/api/user/verification/submit/info";

    @Before
    public void signIn() {
        login();
    }

    @Test
    public void unverifiedUserIsOfferedTheWays() {
        // identifytype 0 routes to the list of ways.
        backend.ok(STATUS, "{\"uid\":\"10001\",\"identifytype\":\"0\"}");
        UserInfoActivity profile = launch(UserInfoActivity.class);
        click(profile, R.id.rl_auth);
        AuthChooseActivity choose = follow();
        assertTrue(awaitRequest(STATUS).getPath().contains("uid=10001"));
        waitUntil("the status to route", choose::isFinishing);
        AuthWaysActivity ways = follow();
        // One row is awaited first, then the other four are checked together once the list has
        // loaded.
        waitUntil("the ways to show", () -> texts(ways).contains("健康云认证码认证"));
        assertTrue(texts(ways).toString(), texts(ways).containsAll(java.util.Arrays.asList(
                "证件照认证", "手机号认证", "支付宝认证", "人脸识别认证")));
    }

    @Test
    public void emptyStatusIsReported() {
        // An empty object, not null, gets the empty-result toast and closes the chooser.
        backend.ok(STATUS, "{}");
        AuthChooseActivity choose = launch(AuthChooseActivity.class);
        waitUntil("the answer", choose::isFinishing);
        assertEquals("返回结果为空，请找服务器", latestToast());
    }
}
