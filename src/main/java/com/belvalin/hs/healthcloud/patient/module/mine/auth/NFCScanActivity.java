/*
 * NFC card-scan guide page built on NfcActivity. After the base setup, initNfc runs and
 * isNfcEnabled decides what happens next: a toast if NFC is on, or a dialog offering the system
 * NFC settings under request 101. Cancelling the dialog closes the page. When the user returns
 * from settings, onActivityResult checks the adapter again and closes the page if NFC is still off
 * or there is no adapter at all.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;

import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.NfcActivity;
import com.belvalin.hs.healthcloud.patient.R;

public class NFCScanActivity extends NfcActivity {

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        initNfc();
        if (isNfcEnabled){
            UiUtils.showToast(this,"NFC功能已经开启，请尽情享受！");
        }else{
            UiUtils.showConfirmDialogWithCancel(this, "开启NFC", "您的NFC功能未开启，请在系统设置中先启用NFC功能！", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.settings.NFC_SETTINGS");
                    startActivityForResult(intent, 101);
                    // Sets this page's result to OK for its own caller when settings are opened,
                    // whether or not NFC ends up enabled.
                    setResult(RESULT_OK);
                }
            }, "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    /**
     * Base setup runs first; then the title is set and the guide layout inflated.
     */
    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitle("NFC卡扫描");
        setContentView(R.layout.activity_nfc_guide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 101 with NFC still off closes this page.
        if (requestCode==101){
            // getDefaultAdapter returns null on devices without NFC hardware, which this check
            // treats the same as NFC being off.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null && adapter.isEnabled()){
                UiUtils.showToastLong(this,"NFC功能已开启，请按操作扫描NFC卡");
            }else{
                finish();
            }
        }
    }


}
