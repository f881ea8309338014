/*
 * Covers the body-info setup screen. On a first pedometer visit the home opens this screen; the
 * test picks woman, goes through both steps, and checks the posted JSON, that the screen closes,
 * and that the current user's height was updated. A second test marks the stored user verified,
 * then checks that the gender and age section is covered and that tapping it answers with a toast.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;

/** Gender, age, height and weight for the pedometer (two steps), asked on the first visit. */
public class SetUserInfoTest extends AppTest {

    @Test
    public void firstVisitAsksForBodyInfoAndSendsIt() {
        login();
        // The stubbed update answers with the same four values, which is why the current user is
        // expected to hold height 165 at the end.
        backend.ok("/neohealthcloud-user/api/user/userInfo/update",
                "{\"gender\":\"2\",\"age\":\"35\",\"height\":\"165\",\"weight\":\"60\"}");
        PedometerHomeActivity home = launch(PedometerHomeActivity.class);
        SetUserInfoActivity setup = follow();
        click(setup, R.id.rd_woman);
        click(setup, R.id.btn_next);
        // Only gender is tapped, so the age, height and weight in the body have to come from
        // values the screen fills in by itself.
        click(setup, R.id.btn_submit);

        RecordedRequest update = awaitRequest("/api/user/userInfo/update");
        assertEquals("POST", update.getMethod());
        JSONObject body = JSON.parseObject(update.getBody().readUtf8());
        assertEquals("10001", body.getString("uid"));
        assertEquals("2", body.getString("gender"));
        assertEquals("35", body.getString("age"));
        assertEquals("165", body.getString("height"));
        assertEquals("60", body.getString("weight"));
        waitUntil("the screen to close", setup::isFinishing);
        // Once the info is sent, the home must no longer show the prompt to set personal info.
        assertFalse(texts(home).contains("设置个人信息"));
        assertEquals("165", UserManager.getInstance().getCurrentUser().height);
    }

    @Test
    public void verifiedUserIsToldGenderAndAgeAreSet() {
        User user = login();
        user.verified = true;
        // The user is saved and the cached current user reset, so the screen reads the verified
        // flag from storage.
        new UserStore().saveUser(user);
        UserManager.getInstance().resetCurrentUser();
        SetUserInfoActivity setup = launch(SetUserInfoActivity.class);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.view_cover_sex).getVisibility());
        click(setup, R.id.view_cover_sex);
        assertEquals("您已实名，可直接点击下一步", latestToast());
    }
}
