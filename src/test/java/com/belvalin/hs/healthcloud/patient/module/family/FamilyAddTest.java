/*
 * Tests adding a family member, either from the family tab through the relation list or straight
 * from an add screen for 妈妈. The add screen checks the mobile locally first, then asks isExist: a
 * number with an account leads to a confirmation that sends a request, and one without leads to
 * the birth date page and an addMember call. Numbers refused locally never reach the backend.
 * Screens are followed by hand from the intents the app starts, with started() used to wait for an
 * intent without consuming it.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.FamilyRelation;
import com.belvalin.hs.healthcloud.patient.module.MainActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Adding a family member (relation, mobile number or none, birth date, confirmation). */
public class FamilyAddTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    /** The next screen the app asked for, left in place for follow(). */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static FamilyAddActivity addScreen() {
        // Relation 2, 妈妈, is what the addMember bodies below carry as "relation":"2".
        return launch(FamilyAddActivity.class,
                new Intent().putExtra("extra_relation", new FamilyRelation(2, "妈妈")));
    }

    @Test
    public void memberWithAnAccountGetsARequest() {
        backend.ok("/neohealthcloud-user/api/family/memberOrder", "{\"content\":[]}");
        MainActivity main = launch(MainActivity.class);
        // Drains every screen asked for at launch, so later intents are only those this test
        // causes.
        while (nextIntent() != null) {
        }
        // Page 1 of the main pager is the family tab, and opening it asks for the member order.
        main.pager.setCurrentItem(1);
        awaitRequest("/api/family/memberOrder");
        // the family home (and its shortcuts) is put in place once the member order has arrived
        waitUntil("the relation shortcuts", () -> main.findViewById(R.id.tv_role_more) != null
                && main.findViewById(R.id.tv_role_more).isShown());
        // With an empty member order the add icon stays hidden, leaving the shortcuts as the way
        // in.
        assertFalse(main.findViewById(R.id.add_icon).isShown());
        click(main, R.id.tv_role_more);
        FamilyRoleActivity roles = follow();
        awaitRequest("/api/family/memberFootings");
        waitUntil("the relations", () -> texts(roles).contains("外婆"));
        tap(roles.getWindow().getDecorView(), "外婆");
        FamilyAddActivity add = follow();
        backend.ok("/neohealthcloud-user/api/family/isExist", "{\"isExist\":true,\"avatar\":\"http://img.localhost/p.jpg\"}");
        backend.ok("/neohealthcloud-user/api/family/member", "null");

        type(add, R.id.submitPhone, "13900002222");
        // The field shows the number split 3-4-4 with spaces, while the isExist query below
        // carries the bare digits.
        assertEquals("139 0000 2222", ((TextView) add.findViewById(R.id.submitPhone)).getText().toString());
        click(add, R.id.btnAddFamily);
        assertTrue(awaitRequest("/api/family/isExist").getPath().contains("mobile=13900002222"));
        waitUntil("the confirmation", () -> started() != null);
        FamilyMemberConformActivity confirm = follow();
        assertTrue(texts(confirm).containsAll(java.util.Arrays.asList("外婆", "发送申请")));
        click(confirm, R.id.btn_send);
        RecordedRequest send = awaitRequest("/api/family/member");
        assertEquals("POST", send.getMethod());
        String body = send.getBody().readUtf8();
        // 外婆 is sent as relation 9 together with its name, taken from the relation picked on the
        // list.
        assertTrue(body, body.contains("\"mobile\":\"13900002222\"") && body.contains("\"relation\":\"9\"")
                && body.contains("\"relation_name\":\"外婆\"") && body.contains("\"uid\":\"10001\""));
        // Sending the request closes the confirmation together with the add screen and the
        // relation list.
        waitUntil("the add flow to close", () -> confirm.isFinishing() && add.isFinishing() && roles.isFinishing());
    }

    @Test
    public void memberWithoutAnAccountIsCreatedWithABirthDate() {
        backend.ok("/neohealthcloud-user/api/family/isExist", "{\"isExist\":false}");
        backend.answer("/", "{\"key\":\"ma.jpg\",\"hash\":\"Fm1\"}");
        backend.ok("/neohealthcloud-user/api/family/addMember", "{\"memberId\":\"20003\"}");
        FamilyAddActivity add = addScreen();
        type(add, R.id.submitPhone, "13900003333");
        click(add, R.id.btnAddFamily);
        awaitRequest("/api/family/isExist");
        // An unknown number makes the app upload a photo to the bare path before the birth date
        // page opens.
        assertEquals("POST", awaitRequest("/").getMethod());
        waitUntil("the birth date page", () -> started() != null);
        FamilyDateActivity date = follow();
        click(date, R.id.btn_enter);
        String body = awaitRequest("/api/family/addMember").getBody().readUtf8();
        // The date page's default birth date is 50 years before today, formatted yyyy-MM-dd as in
        // the body.
        Calendar fifty = Calendar.getInstance();
        fifty.add(Calendar.YEAR, -50);
        String birth = new SimpleDateFormat("yyyy-MM-dd").format(fifty.getTime());
        assertTrue(body, body.contains("\"birthDate\":\"" + birth + "\"") && body.contains("\"mobile\":\"13900003333\"")
                && body.contains("\"relation\":\"2\"") && body.contains("\"headphoto\":\"http://img.localhost/"));
        waitUntil("the confirmation", () -> started() != null);
        FamilyMemberConformActivity confirm = follow();
        // The date page has finished by the time the confirmation is shown.
        assertTrue(date.isFinishing());
        click(confirm, R.id.btn_start);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void emptyMobileIsRefused() {
        FamilyAddActivity add = addScreen();
        click(add, R.id.btnAddFamily);
        assertEquals("手机号码不能为空", latestToast());
        // settle lets any request the tap would send go out before asserting that none did.
        settle();
        assertNull(backend.last("/api/family/isExist"));
    }

    @Test
    public void malformedMobileKeepsAddDisabled() {
        FamilyAddActivity add = addScreen();
        // Seven digits are not a full mobile number, so the add button stays disabled.
        type(add, R.id.submitPhone, "1390000");
        assertFalse(add.findViewById(R.id.btnAddFamily).isEnabled());
    }

    @Test
    public void ownMobileIsRefused() {
        FamilyAddActivity add = addScreen();
        // 13812345678 is the signed-in user's own mobile, as the toast shows.
        type(add, R.id.submitPhone, "13812345678");
        click(add, R.id.btnAddFamily);
        assertEquals("不能把自己加为亲情账户", latestToast());
        settle();
        assertNull(backend.last("/api/family/isExist"));
    }

    @Test
    public void noNumberMemberIsAddedWithoutTheRefusedMobile() {
        backend.answer("/", "{\"key\":\"ma.jpg\",\"hash\":\"Fm1\"}");
        backend.ok("/neohealthcloud-user/api/family/addMember", "{\"memberId\":\"20003\"}");
        FamilyAddActivity add = addScreen();
        type(add, R.id.submitPhone, "13812345678");
        click(add, R.id.btnAddFamily);
        assertEquals("不能把自己加为亲情账户", latestToast());
        // The no-number button adds the member without a mobile, and the refused number is not
        // carried into the body.
        click(add, R.id.btn_no_number_add);
        waitUntil("the birth date page", () -> started() != null);
        FamilyDateActivity date = follow();
        click(date, R.id.btn_enter);
        String body = awaitRequest("/api/family/addMember").getBody().readUtf8();
        assertTrue(body, body.contains("\"relation\":\"2\"") && !body.contains("13812345678"));
    }
}
