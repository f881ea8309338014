/*
 * Checks the verification result screen. In the first two tests, the backend's status answer
 * decides where AuthChooseActivity routes. The routed screen is then followed, and its buttons are
 * checked to lead to the way list or to medicare card binding. The child tests skip routing by
 * passing an AuthStatus in the intent. They rely on the common app config for the health record
 * address; the last test replaces that config while the screen is open.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloud.patient.entity.AppConfig;
import com.belvalin.hs.healthcloud.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloud.patient.module.mine.MedicareCardBindActivity;
import com.belvalin.hs.healthcloud.patient.storage.AppConfigStore;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;

/** The result page of a verification and what it offers (redo, medicare card, health record). */
public class AuthResultTest extends AppTest {
    /**
     * Shared with AuthChooseTest so that both stub the same status path.
     */
    private static final String STATUS = AuthChooseTest.STATUS;

    @Before
    public void signIn() {
        login();
    }

    @Test
    public void rejectedRequestIsShownAndCanBeRedone() {
        // A failed request that may be submitted again, with the rejection message the screen must
        // show.
        backend.ok(STATUS, "{\"uid\":\"10001\",\"identifytype\":\"0\",\"success\":false,\"can_submit\":true,"
                + "\"msg\":\"照片不清晰\",\"name\":\"张三\",\"idcard\":\"11010519491231002X\"}");
        AuthChooseActivity choose = launch(AuthChooseActivity.class);
        waitUntil("the status to route", choose::isFinishing);
        AuthResultActivity result = follow();
        // A rejected request shows its message and offers no unbind action.
        assertTrue(texts(result).toString(), texts(result).contains("照片不清晰") && !texts(result).contains("解除绑定"));
        click(result, R.id.btn_reauthe);
        // nextIntent() only reports the started intent, so just the target class is compared.
        assertEquals(AuthWaysActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void verifiedUserSeesPassedAndGoesOnToTheMedicareCard() {
        // A successful status, which the screen shows as passed.
        backend.ok(STATUS, "{\"uid\":\"10001\",\"identifytype\":\"1\",\"success\":true,"
                + "\"name\":\"张三\",\"idcard\":\"11010519491231002X\"}");
        AuthChooseActivity choose = launch(AuthChooseActivity.class);
        waitUntil("the status to route", choose::isFinishing);
        AuthResultActivity result = follow();
        // The passed state shows its label and hides the reapply button.
        assertTrue(texts(result).toString(), texts(result).contains("已通过") && !texts(result).contains("重新申请"));
        click(result, R.id.ll_medical);
        assertEquals(MedicareCardBindActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /**
     * Builds a passed status for uid 20002 with push type 3 and opens the result screen on it. The
     * wait for the common config comes first because the health record address is read from it.
     */
    private AuthResultActivity childPassed() {
        waitUntil("the app config", () -> AppConfigManager.getInstance().getCommon() != null);
        AuthStatus child = new AuthStatus();
        child.uid = "20002";
        child.verify = AuthStatus.verify_success;
        child.pushType = "3";
        return launch(AuthResultActivity.class, new Intent().putExtra(AuthResultActivity.authEntityExtra, child));
    }

    @Test
    public void passedChildOpensTheHealthRecord() {
        AuthResultActivity result = childPassed();
        // The child form of the screen shows a child-name field and no medicare card entry.
        assertTrue(texts(result).toString(), texts(result).contains("儿童姓名") && !texts(result).contains("医保卡"));
        click(result, R.id.btn_health_record);
        // The opened address is the configured record URL with the child's uid 20002 as a query
        // parameter.
        assertEquals("http://help.localhost/record?uid=20002", nextIntent().getStringExtra("url"));
    }

    @Test
    public void healthRecordNeedsARecordUrl() {
        AuthResultActivity result = childPassed();
        // A config with an empty common section replaces the stored one after the screen opened,
        // so the click finds no record URL.
        AppConfig config = new AppConfig();
        config.common = new AppConfig.Common();
        new AppConfigStore().saveConfig(config);
        click(result, R.id.btn_health_record);
        assertEquals("record_url地址为空", latestToast());
        // After the toast, no screen is started.
        assertNull(nextIntent());
    }
}
