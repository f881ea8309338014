/*
 * Drives DyrzHomeActivity through DyrzContract's helpers: openMenu launches it with the ways in
 * ITEMS, tap picks one way by its label, and the next started intent, a toast or the results list
 * shows the outcome. The Alipay fields in Constants are static, so noAlipayContract empties them
 * again after every test.
 */
package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.garlator.dyrz.DyrzContract;
import com.garlator.dyrz.R;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.utils.SSLUtils;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import org.junit.After;
import org.junit.Test;

/**
 * The DYRZ menu of verification ways, and its Alipay way: the Alipay SDK, with no Alipay app and
 * its own server out of reach, answers 4000.
 */
public class DyrzHomeTest extends DyrzContract {
    /**
     * tap finds each way by its name, so these names must match the labels the tests tap.
     */
    static final String ITEMS = "[{\"id\":1,\"name\":\"人脸识别\"},{\"id\":6,\"name\":\"运营商认证\"},{\"id\":7,\"name\":\"银行卡认证\"},"
            + "{\"id\":8,\"name\":\"支付宝认证\"},{\"id\":9,\"name\":\"eID认证\"},{\"id\":10,\"name\":\"实名认证\"}]";

    static DyrzHomeActivity openMenu() {
        return launch(DyrzHomeActivity.class, new Intent().putExtra("items", ITEMS));
    }

    @After
    public void noAlipayContract() {
        Constants.ALIPAY_PID = "";
        Constants.ALIPAY_APPID = "";
        Constants.RSA_PRIVATE2 = "";
    }

    @Test
    public void menuOpensEachWayAndBackCancels() {
        DyrzHomeActivity menu = openMenu();
        String[][] ways = {{"人脸识别", "AuthFaceIdActivity"}, {"运营商认证", "AuthMobileActivity"},
                {"银行卡认证", "AuthBankActivity"}, {"eID认证", "NFCActivity"}};
        // Each of these four ways must start its own screen in this package and carry the
        // transaction id "tx-1"; the same menu is tapped in every round.
        for (String[] way : ways) {
            tap(menu, way[0]);
            Intent next = nextIntent();
            assertEquals("com.garlator.dyrz.ui." + way[1], next.getComponent().getClassName());
            assertEquals("tx-1", next.getStringExtra("transactionID"));
        }
        tap(menu, "实名认证");
        assertEquals("敬请期待!", latestToast());

        // Backing out reports code "1" with 认证取消 and finishes the menu.
        click(menu, R.id.dyrz_left_back_btn);
        assertEquals("1", results.get(0).getCode());
        assertEquals("认证取消", results.get(0).getMsg());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void alipayWayAsksForTheAlipayApp() throws Exception {
        Constants.ALIPAY_PID = "2088000000000001";
        Constants.ALIPAY_APPID = "2019000000000001";
        Constants.RSA_PRIVATE2 = des3(KEY);
        DyrzHomeActivity menu = openMenu();
        tap(menu, "支付宝认证");
        // The answer arrives asynchronously, so the test waits for the first result before reading
        // it; authType 4 marks this way.
        waitUntil("the Alipay answer", () -> !results.isEmpty());
        assertEquals("2000", results.get(0).getCode());
        assertEquals("请确认支付宝是否安装", results.get(0).getMsg());
        assertEquals(4, results.get(0).getAuthType());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void unreadableItemsAreReported() {
        // A plain label cannot be read as an item list, so the menu reports code 3003 as its first
        // result.
        launch(DyrzHomeActivity.class, new Intent().putExtra("items", "人脸识别"));
        assertEquals("3003", results.get(0).getCode());
    }

    /** The Alipay key as the contract hands it over: 3DES under the SDK's package name. */
    private static String des3(String key) throws Exception {
        // This is triple DES in CBC mode with PKCS5 padding. DESedeKeySpec uses the first 24 bytes
        // of the string returned by getMD5. The IV is fixed, so the Base64 output depends only on
        // key.
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
                new DESedeKeySpec(SSLUtils.getMD5("com.garlator.dyrz").getBytes())), new IvParameterSpec("01234567".getBytes()));
        return Base64.getEncoder().encodeToString(cipher.doFinal(key.getBytes("UTF-8")));
    }
}
