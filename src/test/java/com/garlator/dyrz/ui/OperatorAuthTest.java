/*
 * Covers the operator way: fill types the name, ID number and mobile into AuthMobileActivity and
 * taps submit, and each request that reaches the test backend is checked by its form fields. On
 * success the flow runs menu, form, AuthorityActivity, then the token request, and a result is
 * reported only after consent. The app-trust flag is set before the menu opens.
 */
package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.testing.Backend;
import com.garlator.dyrz.DyrzContract;
import com.garlator.dyrz.R;
import com.garlator.dyrz.model.DYRZManager;
import org.junit.Test;

/**
 * Verification by the mobile operator from the DYRZ menu, for a trusted app: the user then
 * authorizes handing the result over, and the code is exchanged for a token.
 */
public class OperatorAuthTest extends DyrzContract {

    private static AuthMobileActivity fill(AuthMobileActivity screen, String mobile) {
        type(screen, R.id.auth_id_name_et, "张三");
        type(screen, R.id.auth_id_id_et, AuthBankTest.ID);
        type(screen, R.id.auth_id_mobile_et, mobile);
        tap(screen, "提交认证");
        return screen;
    }

    @Test
    public void operatorCheckThenAuthorizationGivesTheToken() throws Exception {
        DYRZManager.getInstance().setAppTrust(true);
        DyrzHomeActivity menu = DyrzHomeTest.openMenu();
        tap(menu, "运营商认证");
        AuthMobileActivity screen = fill(follow(), "13812345678");
        // The form fields go out in this order, followed by the menu's transaction id.
        assertEquals("name=张三&id_card=" + AuthBankTest.ID + "&mobile_num=13812345678&transaction_id=tx-1",
                Backend.dyrzParams(awaitRequest("/api/v1/auth/mobile")));
        // The authorization screen starts only after the backend has answered, so the test waits
        // for a started activity before following it.
        waitUntil("the authorization screen", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AuthorityActivity authority = follow();
        assertTrue(results.isEmpty());

        tap(authority, "同意授权");
        // Consent sends the code to be exchanged for a token. The result carries that token with
        // authType 1, and all three screens finish.
        assertEquals("code=code-" + AuthBankTest.ID, Backend.dyrzParams(awaitRequest(TOKEN_PATH)));
        waitUntil("the result", () -> !results.isEmpty());
        assertEquals("0", results.get(0).getCode());
        assertEquals("token-code-" + AuthBankTest.ID, results.get(0).getToken());
        assertEquals(1, results.get(0).getAuthType());
        assertTrue(authority.isFinishing() && screen.isFinishing() && menu.isFinishing());
    }

    @Test
    public void emptyMobileIsRefused() {
        // Launched without the menu. The empty mobile is refused with a toast, and after settle()
        // no request has reached the backend.
        fill(launch(AuthMobileActivity.class), "");
        assertEquals("请输入手机号!", latestToast());
        settle();
        assertNull(backend.last("/api/v1/auth/mobile"));
    }
}
