/*
 * Drives face verification from the ways list through face capture to saving the result. The form
 * first checks with the backend whether the ID number is already verified. Given false, it starts
 * face capture, and the next two started screens are followed. After that the face request must
 * carry the name, the ID number and a photo, and the save request must carry a token tied to that
 * ID number. The three refusal tests use fill() and expect one toast per bad field; the last also
 * expects that no check request was sent.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.belvalin.hs.healthcloud.patient.testing.Backend;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import org.junit.Before;
import org.junit.Test;

/**
 * Verification by face (DYRZ SDK, with the app's stand-in contract): the face capture and
 * liveness stand-ins pass a placeholder frame on, the backend stand-in plays the DYRZ server.
 */
public class AuthFaceIdcardTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    /**
     * Fills both fields and submits; the refusal tests read the toast right after this returns.
     */
    private AuthFaceIdcardActivity fill(String name, String idCard) {
        AuthFaceIdcardActivity screen = launch(AuthFaceIdcardActivity.class);
        type(screen, R.id.et_realname, name);
        type(screen, R.id.et_idCard, idCard);
        click(screen, R.id.btnConfrim_submit);
        return screen;
    }

    @Test
    public void faceIsVerifiedAndSaved() throws Exception {
        // Answering false means not yet verified, so the flow goes on to face capture.
        backend.ok("/neohealthcloud-user/api/ca/isVerified", "false");
        backend.ok("/neohealthcloud-user/api/ca/save", "null");
        AuthWaysActivity ways = launch(AuthWaysActivity.class);
        AuthWaysTest.clickRow(ways, "人脸识别认证");
        AuthFaceIdcardActivity screen = follow();
        type(screen, R.id.et_realname, "张三");
        type(screen, R.id.et_idCard, AuthMobileTest.VALID_ID);
        click(screen, R.id.btnConfrim_submit);
        assertTrue(awaitRequest("/api/ca/isVerified").getPath().contains("personCard=" + AuthMobileTest.VALID_ID));
        // Waits until the form has queued a started activity before following it.
        waitUntil("the face capture", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity capture = follow();
        assertEquals(FacePictureActivity.class, capture.getClass());
        // Two more follow() calls step through the screens started after capture, before the face
        // request is awaited.
        follow();
        follow();
        assertTrue(Backend.dyrzParams(awaitRequest("/api/v1/auth/face")).startsWith("name=张三&id_card=" + AuthMobileTest.VALID_ID + "&face_photo=/9j/"));
        String body = awaitRequest("/api/ca/save").getBody().readUtf8();
        // The save body names the face method and carries the token derived from the typed ID
        // number.
        assertTrue(body, body.contains("face") && body.contains("token-code-" + AuthMobileTest.VALID_ID));
        waitUntil("the answer", () -> "认证通过".equals(latestToast()));
        // Both the form and the capture screen must finish once the pass toast has appeared.
        assertTrue(screen.isFinishing() && capture.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        fill("", AuthMobileTest.VALID_ID);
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
        settle();
        // Settled first, so a late check request would still be seen.
        assertNull(backend.last("/api/ca/isVerified"));
    }
}
