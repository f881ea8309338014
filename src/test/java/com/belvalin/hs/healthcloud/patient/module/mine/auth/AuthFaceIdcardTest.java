package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import org.junit.Before;
import org.junit.Test;

/**
 * J36 verification by face (DYRZ SDK). The face capture stand-in never notices a face, so the job
 * ends when the user backs out of the capture screen.
 */
public class AuthFaceIdcardTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    private AuthFaceIdcardActivity fill(String name, String idCard) {
        AuthFaceIdcardActivity screen = launch(AuthFaceIdcardActivity.class);
        type(screen, R.id.et_realname, name);
        type(screen, R.id.et_idCard, idCard);
        click(screen, R.id.btnConfrim_submit);
        return screen;
    }

    @Test
    public void idIsCheckedThenTheFaceCaptureOpens() {
        backend.ok("/neohealthcloud-user/api/ca/isVerified", "false");
        AuthWaysActivity ways = launch(AuthWaysActivity.class);
        AuthWaysTest.clickRow(ways, "人脸识别认证");
        AuthFaceIdcardActivity screen = follow();
        type(screen, R.id.et_realname, "张三");
        type(screen, R.id.et_idCard, AuthMobileTest.VALID_ID);
        click(screen, R.id.btnConfrim_submit);
        assertTrue(awaitRequest("/api/ca/isVerified").getPath().contains("personCard=" + AuthMobileTest.VALID_ID));
        waitUntil("the face capture", () -> org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity capture = follow();
        assertEquals(FacePictureActivity.class, capture.getClass());
        assertEquals("张三", capture.getIntent().getStringExtra("name"));
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        settle();
        assertNull(backend.last("/api/ca/save"));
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
        assertNull(backend.last("/api/ca/isVerified"));
    }
}
