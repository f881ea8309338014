/*
 * Tests binding a medicare card. The setup logs in, turns the returned user into a verified one
 * with a name and id number, saves it and resets UserManager, so screens see the edited user
 * rather than the one login() cached. The profile test expects the bind screen not to show the
 * full id number, a request with uid and card number, and then the detail screen with the bound
 * card. The current user must also hold the new card. An empty number is refused without a
 * request, and a family member opened without an id card is refused on opening.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** Binding a medicare card to the verified user (or to a family member). */
public class MedicareCardTest extends AppTest {

    @Before
    public void verifiedUser() {
        User user = login();
        user.identifytype = "1";
        user.verified = true;
        user.name = "张小明";
        user.idcard = "310104198001011234";
        new UserStore().saveUser(user);
        // Reset after saving, so the edited user rather than the one login() cached is what the
        // screens read.
        UserManager.getInstance().resetCurrentUser();
    }

    @Test
    public void verifiedUserBindsCardFromProfile() {
        backend.ok("/neohealthcloud-user/api/user/bindMedicarecard", "null");
        UserInfoActivity profile = launch(UserInfoActivity.class);
        click(profile, R.id.rl_medicarecard);
        MedicareCardBindActivity screen = follow();
        // The full id number must not appear verbatim among the screen's texts.
        assertTrue(texts(screen).toString(), !texts(screen).contains("310104198001011234"));
        type(screen, R.id.et_medicare_card_id, "0123456789");
        click(screen, R.id.btn_submit);
        String body = awaitRequest("/api/user/bindMedicarecard").getBody().readUtf8();
        // uid 10001 is the user login() signs in.
        assertTrue(body, body.contains("\"uid\":\"10001\"") && body.contains("\"medicarecard\":\"0123456789\""));
        waitUntil("the bound card to show", screen::isFinishing);
        Intent detail = nextIntent();
        assertEquals(MedicareCardDetalActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0123456789", detail.getStringExtra("key_medicarecard"));
        // The bound number is also written into the current user, not only shown on the detail
        // screen.
        assertEquals("0123456789", UserManager.getInstance().getCurrentUser().medicarecard);
    }

    @Test
    public void emptyCardNumberIsRefused() {
        MedicareCardBindActivity screen = launch(MedicareCardBindActivity.class);
        click(screen, R.id.btn_submit);
        assertEquals("您输入的医保卡格式内容有误\n请重新输入", latestToast());
        settle();
        assertNull(backend.last("/api/user/bindMedicarecard"));
        // The button stays enabled after the refusal so another number can be entered.
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void familyMemberNeedsNameAndIdCard() {
        // Gives a uid and a name but no id card, which the screen refuses as soon as it opens.
        MedicareCardBindActivity screen = launch(MedicareCardBindActivity.class,
                new Intent().putExtra("key_uid", "20005").putExtra("key_name", "张小红"));
        assertEquals("姓名和身份证不能传空", latestToast());
        assertTrue(screen.isFinishing());
    }
}
