/*
 * Covers verification with a health-cloud code, reached from the ways list. A filled form sends
 * name, phone, ID number and code as a query. After that the current user holds the ID number, and
 * the result page asks for the status with type=2. The page shows a passed result that links to
 * medicare-card binding. The refusal tests use a helper that fills the form and checks that no
 * signing request was sent, and each test asserts the toast for its bad field.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardBindActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** Verification with the health-cloud code a doctor gives, and its result page. */
public class AuthCommunityTest extends AppTest {
    /**
     * Shared with the other verification tests so that all of them use one ID number.
     */
    private static final String ID = AuthMobileTest.VALID_ID;

    @Before
    public void signIn() {
        login();
    }

    /**
     * Every caller passes input the form must refuse, so the helper itself asserts that no signing
     * request went out after settling.
     */
    private void submit(String phone, String idCard, String code) {
        AuthCommunityActivity screen = launch(AuthCommunityActivity.class);
        type(screen, R.id.et_real_name, "张三");
        type(screen, R.id.et_phone_number, phone);
        type(screen, R.id.et_cardID, idCard);
        type(screen, R.id.et_activation_code, code);
        click(screen, R.id.btn_submit);
        settle();
        assertNull(backend.last("/api/user/verification/signing"));
    }

    @Test
    public void codeVerifiesTheUserAndTheResultIsShown() {
        backend.ok("/neohealthcloud-user/api/user/verification/signing", "null");
        // The reply for the result page: identifytype 2 with a masked name and ID number.
        backend.ok("/neohealthcloud-user/api/user/verification/submit/info",
                "{\"uid\":\"10001\",\"identifytype\":\"2\",\"name\":\"张*\",\"idcard\":\"110105********002X\"}");
        AuthWaysActivity ways = launch(AuthWaysActivity.class);
        AuthWaysTest.clickRow(ways, "健康云认证码认证");
        AuthCommunityActivity screen = follow();
        type(screen, R.id.et_real_name, "张三");
        type(screen, R.id.et_phone_number, "13812345678");
        type(screen, R.id.et_cardID, ID);
        type(screen, R.id.et_activation_code, "A1B2C3");
        click(screen, R.id.btn_submit);
        String query = awaitRequest("/api/user/verification/signing").getPath();
        assertTrue(query, query.contains("idcard=" + ID) && query.contains("code=A1B2C3")
                && query.contains("mobile=13812345678") && query.contains("uid=10001"));
        waitUntil("the result page", screen::isFinishing);
        // A successful signing stores the typed ID number on the current user.
        assertEquals(ID, UserManager.getInstance().getCurrentUser().idcard);
        AuthComResultActivity result = follow();
        assertTrue(awaitRequest("/api/user/verification/submit/info").getPath().contains("type=2"));
        waitUntil("the result", () -> texts(result).contains("已通过"));
        assertTrue(texts(result).contains("去绑定"));
        // The medical row opens medicare-card binding.
        click(result, R.id.ll_medical);
        assertEquals(MedicareCardBindActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void emptyPhoneIsRefused() {
        submit("", ID, "A1B2C3");
        assertEquals("请填写手机号", latestToast());
    }

    @Test
    public void wrongPhoneIsRefused() {
        submit("1381234", ID, "A1B2C3");
        // Seven digits are refused with the correct-number prompt, not the empty-number one.
        assertEquals("请填写正确的手机号", latestToast());
    }

    @Test
    public void emptyIdNumberIsRefused() {
        submit("13812345678", "", "A1B2C3");
        assertEquals("请填写身份证号", latestToast());
    }

    @Test
    public void wrongCheckDigitIsRefused() {
        submit("13812345678", "110105194912310021", "A1B2C3");
        // An 18-character number that fails the ID check gets the re-enter prompt.
        assertEquals("身份证号有误，请重新填写", latestToast());
    }

    @Test
    public void emptyCodeIsRefused() {
        submit("13812345678", ID, "");
        assertEquals("请填写健康云认证码", latestToast());
    }
}
