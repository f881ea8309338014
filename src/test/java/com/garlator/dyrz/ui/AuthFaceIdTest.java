package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.testing.Backend;
import com.garlator.dyrz.DyrzContract;
import com.garlator.dyrz.R;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import org.junit.Test;

/**
 * Face verification from the DYRZ menu: name and ID number, then the face capture and liveness
 * check (their stand-ins pass a placeholder frame on), the photo check and the token.
 */
public class AuthFaceIdTest extends DyrzContract {

    private static AuthFaceIdActivity fill(AuthFaceIdActivity screen, String id) {
        type(screen, R.id.auth_id_name_et, "张三");
        type(screen, R.id.auth_id_id_et, id);
        tap(screen, "下一步");
        return screen;
    }

    @Test
    public void idThenFaceGivesTheToken() throws Exception {
        DyrzHomeActivity menu = DyrzHomeTest.openMenu();
        tap(menu, "人脸识别");
        fill(follow(), AuthBankTest.ID);
        FacePictureActivity capture = follow();
        assertEquals("张三", capture.getIntent().getStringExtra("name"));
        assertEquals(AuthBankTest.ID, capture.getIntent().getStringExtra("idCard"));
        follow();
        follow();
        assertTrue(Backend.dyrzParams(awaitRequest("/api/v1/auth/face")).contains("&face_photo=/9j/"));
        waitUntil("the result", () -> !results.isEmpty());
        assertEquals("token-code-" + AuthBankTest.ID, results.get(0).getToken());
        assertEquals(3, results.get(0).getAuthType());
        assertTrue(capture.isFinishing() && menu.isFinishing());
    }

    @Test
    public void wrongIdNumberIsRefused() {
        fill(launch(AuthFaceIdActivity.class), "110105194912310021");
        assertEquals("身份证号有误!", latestToast());
        assertNull(nextIntent());
    }
}
