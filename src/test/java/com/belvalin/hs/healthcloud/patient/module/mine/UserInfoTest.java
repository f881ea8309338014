/*
 * Checks the profile screen of the user signed in before each test, and the nickname editor it
 * opens. The tests cover the height picker sending an update, and a verified user being blocked
 * from changing gender and age. They also follow the avatar chain, which goes from the gallery
 * result to an upload token, a multipart upload and an avatar update, and they cover nickname
 * editing and a blank-nickname refusal. Each backend reply is registered before the screen acts,
 * and every request body or query is read back from the mock server.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen: basic data, avatar, nickname. */
public class UserInfoTest extends AppTest {
    /**
     * Kept so a test can change the signed-in user and save it again before launching the screen.
     */
    private User user;

    @Before
    public void signIn() {
        user = login();
    }

    /** What the gallery hands back: a 600x800 photo. */
    static Intent pickedPhoto() throws java.io.IOException {
        return new Intent().setData(photo("picked.png"));
    }

    @Test
    public void pickedHeightIsSavedAtOnce() {
        backend.ok("/neohealthcloud-user/api/user/userInfo/update", "{\"height\":\"170\"}");
        UserInfoActivity screen = launch(UserInfoActivity.class);
        click(screen, R.id.rl_height);
        // Pressing the confirm button accepts the picker's preselected value; the test expects
        // that value to be 170, the same value the reply echoes.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        String body = awaitRequest("/api/user/userInfo/update").getBody().readUtf8();
        assertTrue(body, body.contains("\"height\":\"170\"") && body.contains("\"uid\":\"10001\""));
        settle();
        // Pending work is settled before the label is read; the label shows the saved height with
        // a cm suffix, as in 170cm.
        assertEquals("170cm", ((TextView) screen.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("170", UserManager.getInstance().getCurrentUser().height);
    }

    @Test
    public void verifiedUserCannotChangeGenderOrAge() {
        user.verified = true;
        user.identifytype = "1";
        new UserStore().saveUser(user);
        // The current user is reset after the save, so the screen launched next loads the verified
        // user with identifytype 1.
        UserManager.getInstance().resetCurrentUser();
        UserInfoActivity screen = launch(UserInfoActivity.class);
        click(screen, R.id.rl_sex);
        assertEquals("实名用户不可修改性别", latestToast());
        click(screen, R.id.rl_age);
        assertEquals("实名用户不可修改年龄", latestToast());
        // No dialog was shown at all, so neither row opened its picker for a verified user.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickedPhotoBecomesTheAvatar() throws Exception {
        // The upload goes to the server root, and this reply gives the stored key and hash.
        backend.answer("/", "{\"key\":\"avatar.jpg\",\"hash\":\"Fh8x\"}");
        backend.ok("/neohealthcloud-user/api/user/avatar/update", "{\"avatar\":\"http://img.localhost/avatar.jpg\"}");
        UserInfoActivity screen = launch(UserInfoActivity.class);
        click(screen, R.id.rl_avatar);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser is answered with RESULT_OK and a picked photo, as the gallery would return
        // it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, pickedPhoto());
        assertEquals("头像上传中", latestToast());
        // The requests arrive in a fixed order: upload token (with uid=10001), then the POST
        // upload carrying the token form field, then the avatar update.
        assertTrue(awaitRequest("/api/spec/common/getQiniuToken").getPath().contains("uid=10001"));
        RecordedRequest upload = awaitRequest("/");
        assertEquals("POST", upload.getMethod());
        assertTrue(upload.getBody().readUtf8().contains("name=\"token\""));
        String body = awaitRequest("/api/user/avatar/update").getBody().readUtf8();
        assertTrue(body, body.contains("\"avatar\":\"http://img.localhost/"));
        // The current avatar must end up as the locally picked file; String.valueOf turns a
        // still-null avatar into "null", so the wait keeps polling instead of throwing.
        waitUntil("the avatar to change", () -> String.valueOf(UserManager.getInstance().getCurrentUser().avatar)
                .contains("photo_pick"));
    }

    @Test
    public void nicknameIsEditedFromTheProfile() {
        backend.ok("/neohealthcloud-user/api/user/nickname/update", "{\"nick_name\":\"大明\"}");
        UserInfoActivity screen = launch(UserInfoActivity.class);
        click(screen, R.id.rl_nickname);
        NickNameEditActivity edit = follow();
        // The editor opens prefilled with the nickname the logged-in user already has.
        assertEquals("小明", ((TextView) edit.findViewById(R.id.et_content)).getText().toString());
        type(edit, R.id.et_content, "大明");
        click(edit, R.id.btn_submit);
        assertTrue(awaitRequest("/api/user/nickname/update").getBody().readUtf8().contains("\"nick_name\":\"大明\""));
        waitUntil("the editor to close", edit::isFinishing);
        assertEquals("大明", ((TextView) screen.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void blankNicknameIsRefused() {
        NickNameEditActivity edit = launch(NickNameEditActivity.class, new Intent().putExtra("nickname", "小明"));
        // Three spaces are refused the same way as empty text, and no update request is sent.
        type(edit, R.id.et_content, "   ");
        click(edit, R.id.btn_submit);
        assertEquals("请输入昵称", latestToast());
        settle();
        assertNull(backend.last("/api/user/nickname/update"));
    }
}
