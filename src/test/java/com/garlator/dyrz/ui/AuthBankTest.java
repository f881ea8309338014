package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.hs.healthcloud.patient.testing.Backend;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DyrzContract;
import com.garlator.dyrz.R;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;

/** Bank-card verification: the card details go encrypted to the DYRZ server, its code is exchanged for a token. */
public class AuthBankTest extends DyrzContract {
    static final String ID = "11010519491231002X";

    private AuthBankActivity fill(AuthBankActivity screen, String name, String id) {
        type(screen, R.id.auth_id_name_et, name);
        type(screen, R.id.auth_id_id_et, id);
        type(screen, R.id.auth_id_mobile_et, "13812345678");
        type(screen, R.id.auth_id_bank_et, "6222020200112233445");
        tap(screen, "提交认证");
        return screen;
    }

    @Test
    public void cardIsVerifiedAndTheTokenReported() throws Exception {
        DyrzHomeActivity menu = DyrzHomeTest.openMenu();
        tap(menu, "银行卡认证");
        AuthBankActivity screen = fill(follow(), "张三", ID);

        RecordedRequest bank = awaitRequest("/api/v1/auth/bank");
        assertEquals("POST", bank.getMethod());
        assertEquals("name=张三&id_card=" + ID + "&mobile_num=13812345678&bank_card=6222020200112233445&transaction_id=tx-1",
                Backend.dyrzParams(bank));
        assertEquals("code=code-" + ID, Backend.dyrzParams(awaitRequest(TOKEN_PATH)));
        waitUntil("the result", () -> !results.isEmpty());
        DYRZResultBean result = results.get(0);
        assertEquals("0", result.getCode());
        assertEquals("token-code-" + ID, result.getToken());
        assertEquals(2, result.getAuthType());
        assertTrue(screen.isFinishing() && menu.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        fill(launch(AuthBankActivity.class), "", ID);
        assertEquals("请输入真实姓名!", latestToast());
    }

    @Test
    public void wrongIdNumberIsRefused() {
        fill(launch(AuthBankActivity.class), "张三", "110105194912310021");
        assertEquals("身份证号有误!", latestToast());
        settle();
        assertNull(backend.last("/api/v1/auth/bank"));
    }
}
