/*
 * Checks the mobile-operator verification flow. The way list opens the form, which shows the
 * signed-in user's mobile. Submitting first looks up the ID number on the backend, then sends the
 * operator check, then saves the token that check returns. Each test signs in first. The full-path
 * test stubs the lookup and the save so the flow can run to the end. The refusal tests only fill
 * and submit the form and read the toast. The check-digit case also proves that no lookup is sent.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;

/**
 * Verification by the mobile operator (DYRZ SDK, with the app's stand-in contract; the backend
 * stand-in plays the DYRZ server).
 */
public class AuthMobileTest extends AppTest {
    /**
     * An ID number the form accepts. The wrong-check-digit test changes only its last character.
     */
    static final String VALID_ID = "11010519491231002X";

    @Before
    public void signIn() {
        login();
    }

    /**
     * Opens the form directly, without the way list, fills both fields and submits. The caller
     * then reads the resulting toast.
     */
    private AuthMobileActivity fill(String name, String idCard) {
        AuthMobileActivity screen = launch(AuthMobileActivity.class);
        type(screen, R.id.et_realname, name);
        type(screen, R.id.et_idCard, idCard);
        click(screen, R.id.btnConfrim_submit);
        return screen;
    }

    @Test
    public void operatorCheckIsSentAndItsSuccessIsSaved() throws Exception {
        // The lookup answer lets the flow go on to the operator check. The save stub lets the last
        // step complete.
        backend.ok("/neohealthcloud-user/api/ca/isVerified", "false");
        backend.ok("/neohealthcloud-user/api/ca/save", "null");
        AuthWaysActivity ways = launch(AuthWaysActivity.class);
        AuthWaysTest.clickRow(ways, "手机号认证");
        // follow() returns the screen the tap started. Its mobile number comes from the signed-in
        // user, not from typing.
        AuthMobileActivity screen = follow();
        assertTrue(texts(screen).contains("13812345678"));
        type(screen, R.id.et_realname, "张三");
        type(screen, R.id.et_idCard, VALID_ID);
        click(screen, R.id.btnConfrim_submit);
        String query = awaitRequest("/api/ca/isVerified").getPath();
        // The lookup carries the ID number and the uid 10001 as query parameters on the path.
        assertTrue(query, query.contains("personCard=" + VALID_ID) && query.contains("uid=10001"));
        // The operator parameters must begin in this order: name, ID, then mobile. Whatever
        // follows the last & is not checked.
        assertTrue(Backend.dyrzParams(awaitRequest("/api/v1/auth/mobile"))
                .startsWith("name=张三&id_card=" + VALID_ID + "&mobile_num=13812345678&"));
        RecordedRequest save = awaitRequest("/api/ca/save");
        String body = save.getBody().readUtf8();
        assertEquals("POST", save.getMethod());
        // The saved body must carry the way, the token the operator answer built from the ID
        // number, and the uid.
        assertTrue(body, body.contains("mobile") && body.contains("token-code-" + VALID_ID) && body.contains("10001"));
        // The form closes only after the save, so the toast and the verified flag are read after
        // that point.
        waitUntil("the screen to close", screen::isFinishing);
        assertEquals("认证通过", latestToast());
        assertTrue(UserManager.getInstance().getCurrentUser().verified);
    }

    @Test
    public void emptyNameIsRefused() {
        fill("", VALID_ID);
        assertEquals("姓名不能为空", latestToast());
    }

    @Test
    public void emptyIdNumberIsRefused() {
        fill("张三", "");
        assertEquals("身份证号码不能为空", latestToast());
    }

    @Test
    public void wrongCheckDigitIsRefused() {
        fill("张三", "110105194912310021");
        assertEquals("身份证号码格式不正确", latestToast());
        // settle() lets queued work run, so a late lookup would be recorded. None may be.
        settle();
        assertNull(backend.last("/api/ca/isVerified"));
    }
}
