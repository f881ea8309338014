package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlator.dyrz.DyrzContract;
import com.garlator.dyrz.R;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import org.junit.Test;

/**
 * J109 face verification from the DYRZ menu: name and ID number, then the face capture. The capture
 * stand-in never notices a face, so the job ends when the user backs out of it.
 */
public class AuthFaceIdTest extends DyrzContract {

    private static AuthFaceIdActivity fill(AuthFaceIdActivity screen, String id) {
        type(screen, R.id.auth_id_name_et, "张三");
        type(screen, R.id.auth_id_id_et, id);
        tap(screen, "下一步");
        return screen;
    }

    @Test
    public void idThenFaceCapture() {
        DyrzHomeActivity menu = DyrzHomeTest.openMenu();
        tap(menu, "人脸识别");
        fill(follow(), AuthBankTest.ID);
        FacePictureActivity capture = follow();
        assertEquals("张三", capture.getIntent().getStringExtra("name"));
        assertEquals(AuthBankTest.ID, capture.getIntent().getStringExtra("idCard"));
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        settle();
        assertNull(backend.last("/api/v1/auth/face"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void wrongIdNumberIsRefused() {
        fill(launch(AuthFaceIdActivity.class), "110105194912310021");
        assertEquals("身份证号有误!", latestToast());
        assertNull(nextIntent());
    }
}
