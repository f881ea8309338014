/*
 * Probes NFC for screens that read tags: initNfc looks up the default adapter and records whether
 * NFC exists and whether it is switched on. The tag, data, intent and filter fields are left unset
 * here.
 */
package com.belvalin.hs.healthcloud.patient;

import android.app.PendingIntent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

public class NfcActivity extends BaseActivity {

    protected NfcAdapter nfcAdapter = null;
    protected PendingIntent nfcPendingIntent = null;
    protected IntentFilter nfcIntentFilter = null;
    protected boolean isNfcSupported = false;
    protected boolean isNfcEnabled = false;
    protected Tag nfcTag;
    public String nfcData;
    protected String[][] techLists;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvents() {

    }

    protected void initNfc() {
        // Both flags start true; a null adapter clears isNfcSupported, and an adapter that exists
        // but is disabled clears isNfcEnabled.
        isNfcSupported = true;
        isNfcEnabled = true;
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter == null) {
            isNfcSupported = false;
        } else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            isNfcEnabled = false;
        }

    }

}
