/*
 * Checks the NFC card form and the NFC guide page, with the device made to report NFC and the
 * adapter switched on or off. The form helper switches NFC on, fills name, phone and ID number and
 * submits. The main test then checks that the screen is the adapter's enabled activity and that
 * the card field is still empty. It also checks the manifest route for tech-discovered intents,
 * and the guide asks to open the NFC settings when NFC is off.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The NFC card form (the reader has no card) and the NFC guide page. */
public class AuthByNfcTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    private static void nfcOn(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The NFC feature is declared before getDefaultAdapter is called, so there is an adapter
        // to shadow and switch.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
    }

    private AuthByNfcActivity submit(String name, String phone, String idCard) {
        nfcOn(true);
        AuthByNfcActivity screen = launch(AuthByNfcActivity.class);
        type(screen, R.id.et_name, name);
        type(screen, R.id.et_phone_number, phone);
        type(screen, R.id.et_cardID, idCard);
        click(screen, R.id.btn_submit);
        return screen;
    }

    @Test
    public void formWaitsForTheCard() throws Exception {
        AuthByNfcActivity screen = submit("张三", "13812345678", AuthMobileTest.VALID_ID);
        assertSame(screen, shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity());
        // No card has been read, so the card field stays empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.et_nfc_card)).getText().toString());
        assertEquals("请填写姓名", latestToast());

        ComponentName self = new ComponentName(screen, AuthByNfcActivity.class);
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setPackage(screen.getPackageName());
        // The manifest must send ACTION_TECH_DISCOVERED for this package to this activity and
        // attach auth_nfc_tech_filter under that action's meta-data key.
        assertTrue(screen.getPackageManager().queryIntentActivities(tag, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(self.getClassName())));
        assertEquals(R.xml.auth_nfc_tech_filter, screen.getPackageManager().getActivityInfo(self, PackageManager.GET_META_DATA)
                .metaData.getInt(NfcAdapter.ACTION_TECH_DISCOVERED));
    }

    @Test
    public void emptyPhoneIsRefused() {
        submit("张三", "", AuthMobileTest.VALID_ID);
        assertEquals("请填写手机号", latestToast());
    }

    @Test
    public void emptyIdNumberIsRefused() {
        submit("张三", "13812345678", "");
        assertEquals("请填写身份证号", latestToast());
    }

    @Test
    public void guideOffersTheNfcSettingsWhenNfcIsOff() {
        nfcOn(false);
        NFCScanActivity guide = launch(NFCScanActivity.class);
        assertEquals("您的NFC功能未开启，请在系统设置中先启用NFC功能！", confirm());
        // After the prompt is confirmed, the NFC system settings are opened for a result.
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(guide).getNextStartedActivityForResult().intent.getAction());
    }
}
