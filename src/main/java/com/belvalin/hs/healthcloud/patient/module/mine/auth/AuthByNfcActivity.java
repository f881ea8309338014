/*
 * Collects a name, phone number and ID card number for real-name verification, and fills the card
 * field with the ID of an NFC tag read through foreground dispatch. initData sets the tech lists
 * and calls initNfc, which builds the pending intent and the tech-discovered filter when NFC is
 * supported. onResume turns foreground dispatch on with those objects and onPause turns it off. If
 * the activity was started by a tech-discovered intent, onResume reads that tag at once.
 * handleNfcTag turns the tag ID bytes into a lowercase hex string shown in the card text view, and
 * the submit button runs validateForm over all four fields.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.auth;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.NfcActivity;
import com.belvalin.hs.healthcloud.patient.R;

/**
 * NFC实名认证
 */
public class AuthByNfcActivity extends NfcActivity implements View.OnClickListener {

    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText cardIdEditText;
    private Button submitButton;
    private TextView nfcCardText;

    /**
     * Filled from the views by validateForm on each run, so they hold the values of the last
     * submit attempt.
     */
    private String userName;
    private String phone;
    private String cardId;
    private String nfcCardId;

    /**
     * Converts each byte to two hex digits, high nibble first, and keeps leading zeros: {0x04,
     * 0xA1} becomes "04a1". Returns null for a null or empty array.
     */
    private String a2HEXString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        StringBuilder result = new StringBuilder();
        if ((bytes == null) || (bytes.length <= 0)) {
            return null;
        }
        char[] hexChars = new char[2];
        for (int i = 0; i < bytes.length; i++) {
            // The >>> operator binds tighter than &, so this is (b >>> 4) & 0xF. The mask drops
            // the bits that sign extension adds to a negative byte; for example, 0xA1 (-95) gives
            // 0xA.
            hexChars[0] = Character.forDigit(0xF & bytes[i] >>> 4, 16);
            hexChars[1] = Character.forDigit(bytes[i] & 0xF, 16);
            sb.append(hexChars);
        }
        if (sb.length() == 14) {
            result.append(sb);
            return result.toString();
        }
        return sb.toString();
    }

    private void submit() {
        if (validateForm()) {

        }
    }

    /**
     * Checks the fields in a fixed order (name, phone, ID number, card text, then the ID format).
     * It shows a toast for the first failure only and returns false.
     */
    private boolean validateForm() {
        userName = nameEditText.getText().toString();
        cardId = cardIdEditText.getText().toString();
        phone = phoneEditText.getText().toString();
        nfcCardId = nfcCardText.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            UiUtils.showToast(this, "请填写姓名");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            UiUtils.showToast(this, "请填写手机号");
            return false;
        }
        if (TextUtils.isEmpty(cardId)) {
            UiUtils.showToast(this, "请填写身份证号");
            return false;
        }
        if (TextUtils.isEmpty(nfcCardId)) {
            UiUtils.showToast(this, "请填写姓名");
            return false;
        }
        // The ID number must be exactly 18 characters. Any 18-character value for which
        // IdCardUtils.getAge returns -1 is also rejected.
        if (cardId.length() != 18) {
            UiUtils.showToast(this, "身份证号有误，请重新填写");
            return false;
        } else if (cardId.length() == 18) {
            if (IdCardUtils.getAge(cardId) == -1) {
                UiUtils.showToast(this, "身份证号有误，请重新填写");
                return false;
            }
        }
        return true;
    }

    public void handleNfcTag(Intent intent) {
        if (isNfcSupported) {
            // The key string equals NfcAdapter.EXTRA_TAG.
            nfcTag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
            nfcData = "";
            nfcData = nfcData + a2HEXString(nfcTag.getId());
            nfcCardText.setText(nfcData);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 动态设置NFC的技术
        techLists = new String[][]{
                new String[]{IsoDep.class.getName()},
                new String[]{NfcV.class.getName()},
                new String[]{Ndef.class.getName()},
                new String[]{NfcA.class.getName()},
                new String[]{NfcB.class.getName()}};

        initNfc();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_auth_nfc);
        titleBar.setTitle("NFC实名认证");

        nameEditText = (EditText) findViewById(R.id.et_name);
        cardIdEditText = (EditText) findViewById(R.id.et_cardID);
        phoneEditText = (EditText) findViewById(R.id.et_phone_number);
        nfcCardText = (TextView) findViewById(R.id.et_nfc_card);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dispatch is only enabled when NFC is supported, and nfcAdapter is only used under the
        // same check.
        if (isNfcSupported) {
            disableNfcDispatch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNfcSupported) {
            enableNfcDispatch();
            // Covers a launch caused by a tag. The tag is read from the launching intent after
            // dispatch is enabled.
            if ("android.nfc.action.TECH_DISCOVERED".equals(getIntent().getAction())
                    ) {
                handleNfcTag(getIntent());
            }
        }
    }

    // Initial Nfc H/W
    @Override
    protected void initNfc() {
        super.initNfc();
        if (isNfcSupported) {
            initNfcDispatch();
        } else {
            UiUtils.showToastLong(this, "123");
        }
    }

    // Monitor the NFC
    protected void initNfcDispatch() {
        // Targets this same activity with SINGLE_TOP, so a tag seen while the activity is on top
        // is routed back to it rather than to a new copy.
        nfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        nfcIntentFilter = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
    }

    protected void enableNfcDispatch() {
        // The filter admits only ACTION_TECH_DISCOVERED, and techLists further limits which tags
        // match.
        nfcAdapter.enableForegroundDispatch(
                this, nfcPendingIntent, new IntentFilter[]{nfcIntentFilter}, techLists);
    }

    protected void disableNfcDispatch() {
        nfcAdapter.disableForegroundDispatch(this);
    }
}
