/*
 * Lets the current user edit a home address that is held as six codes in addressCodes (slots 0–5
 * take the user's province, city, county, town, committee and other values) plus a readable text
 * in addressText, and submits them through UserManager.updateAddress. loadUser fills the codes and
 * the visible texts from the current User. The area row and the street row each open
 * AddressItemActivity for a result (101 and 102), and each result rewrites part of addressCodes
 * and addressText. Saving first checks the visible fields, then adds the detail text, sends all
 * six codes, and returns the address text to the caller with result code 2002. When the user has
 * no display text yet, the screen hides the title-bar back button and routes the back key through
 * a double-press exit handler.
 */
package com.belvalin.hs.healthcloud.patient.module.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.DoubleBackExit;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.BaseApp;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.AddressDictManager;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.AppFinishEvent;

import java.util.HashMap;
import java.util.Map;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView streetText;
    private TextView areaText;
    private EditText detailEdit;
    private TextView detailHint;

    private RelativeLayout areaLayout;
    private RelativeLayout streetLayout;
    private LinearLayout streetContainer;

    private TextView areaHint;
    private TextView streetHint;

    private AddressDictManager addressRepo;
    private DoubleBackExit.DoubleBackExitHandler backHandler;

    private int sourceFrom;
    private boolean displayEmpty;

    private User user;

    /**
     * Slots 3–5 are set to an empty string rather than left null when a level is absent; slots 0–2
     * keep whatever a pick or the stored user put there.
     */
    private String[] addressCodes = new String[6];
    private Map<String, String> extras = new HashMap<>();

    /**
     * Code returned by the last area pick. While it is empty, the street picker falls back to the
     * county code in addressCodes[2].
     */
    private String currentCode = "";
    /**
     * Readable address returned under "address" on success. Each pick rebuilds it, and
     * submitDetail appends the detail text just before saving.
     */
    private StringBuffer addressText = new StringBuffer();
    private StringBuffer tempText = new StringBuffer();
    /**
     * Dictionary entry for the user's county. fillAddress uses its name to cut the street part out
     * of user.display, so it must be looked up before fillAddress runs.
     */
    private AddressDict.AddressInfo countyInfo;

    @Override
    protected void initData(Bundle bundle) {
        addressRepo = new AddressDictManager();
        // An empty display means the user has no address yet, so they cannot back out of this
        // screen and can only leave the app by pressing back twice.
        displayEmpty = TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().display);
        sourceFrom = getIntent().getIntExtra("from", 0);
        if (displayEmpty) {
            titleBar.setLeftVisible(false);
            backHandler = new DoubleBackExit.DoubleBackExitHandler(new DoubleBackExit.DoubleBackListener() {
                @Override
                public void onPressOnce() {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onExit() {
                    // Posts an AppFinishEvent on the default bus, then finishes this activity and
                    // calls BaseApp's exit.
                    EventBus.getDefault().post(new AppFinishEvent());
                    AddressActivity.this.finish();
                    BaseApp.getInstance().exit();
                }
            }, 3000);
        } else
            titleBar.setLeftVisible(true);
        // Writes into views found in initView, so those views must already be bound.
        loadUser();

        // The watcher is attached only after prefilling, so the setText in fillAddress does not
        // trigger it; fillAddress hides detailHint itself, and updateHints then syncs the other
        // two hints.
        detailEdit.addTextChangedListener(detailWatcher);
        updateHints();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_modify);

        areaText = (TextView) findViewById(R.id.tv_ssqx);
        streetText = (TextView) findViewById(R.id.tv_jdjw);
        detailEdit = (EditText) findViewById(R.id.et_address_detail);
        detailHint = (TextView) findViewById(R.id.tv_detail_content);

        areaLayout = (RelativeLayout) findViewById(R.id.rl_ssqx);
        streetLayout = (RelativeLayout) findViewById(R.id.rl_jdjw);
        streetContainer = (LinearLayout) findViewById(R.id.ll_jdjw);
        areaHint = (TextView) findViewById(R.id.tv_ssqx_content);
        streetHint = (TextView) findViewById(R.id.tv_jdjw_content);

        areaLayout.setOnClickListener(this);
        streetLayout.setOnClickListener(this);

        titleBar.setTitle("修改地址");
        // The Save action runs the checks in validateAndSave before anything is sent.
        titleBar.addAction(new TitleBar.TitleBarAction2("保存") {
            @Override
            public void onAction(View view) {
                validateAndSave();
            }
        });
    }

    /**
     * Returns an empty string when the code has no dictionary entry, which leaves a gap in the
     * joined area text instead of failing.
     */
    private String lookupAreaName(String code) {
        AddressDict.AddressInfo addressInfo = new AddressDictManager().getAddress(code);
        return addressInfo != null ? addressInfo.areaName : "";
    }

    private void fillAddress(User user) {
        // Only one province code keeps the street/committee row visible. Hiding it also turns off
        // the street check in validateAndSave.
        if (!"310000000000".equals(user.province)) {
            streetContainer.setVisibility(View.GONE);
        }
        // Names are joined with no separator, province then city then county, skipping any null
        // code.
        StringBuffer areaBuffer = new StringBuffer();
        if (user.province != null) {
            addressCodes[0] = user.province;
            areaBuffer.append(lookupAreaName(user.province));
        }
        if (user.city != null) {
            addressCodes[1] = user.city;
            areaBuffer.append(lookupAreaName(user.city));
        }
        if (user.county != null) {
            addressCodes[2] = user.county;
            areaBuffer.append(lookupAreaName(user.county));
        }
        areaText.setText(areaBuffer.toString());
        // Street text is the part of display between the county name and the trailing detail. For
        // example, with display of length 20, the county name found at index 6 with length 3, and
        // a trimmed other of length 4, street = display.substring(9, 16).
        if ((user != null && user.town != null && !user.town.equals(""))) {
            String street = null;
            // If display is empty, or the county is unknown or not found in display, street stays
            // null and the street field is cleared.
            if (!TextUtils.isEmpty(user.display) && countyInfo != null && user.display.contains(countyInfo.areaName)) {
                int position = user.display.indexOf(countyInfo.areaName);
                if (!TextUtils.isEmpty(user.other)) {
                    // Line breaks are stripped before measuring, so the length matches the detail
                    // as it appears at the end of display.
                    String other = user.other.replaceAll("(\r\n|\r|\n|\n\r)", "");
                    int size = TextUtils.isEmpty(other) ? 0 : other.trim().length();
                    street = user.display.substring(position + countyInfo.areaName.length(), user.display.length() - size);
                } else {
                    street = user.display.substring(position + countyInfo.areaName.length(), user.display.length());
                }
            }
            streetText.setText(street);
            addressCodes[3] = user.town;
            // An empty or null committee is stored as "", so slot 4 is never null once a town
            // exists.
            if (user.committee != null && !user.committee.equals("")) {
                addressCodes[4] = user.committee;
            } else
                addressCodes[4] = "";
        } else {
            addressCodes[3] = "";
            addressCodes[4] = "";
        }
        if (!TextUtils.isEmpty(user.other)) {
            // Fills the detail box with the same cleaned, trimmed text that is stored in slot 5.
            detailEdit.setText(user.other.replaceAll("(\r\n|\r|\n|\n\r)", "").trim());
            if (!TextUtils.isEmpty(detailEdit.getText().toString())) {
                detailHint.setVisibility(View.GONE);
            }
            addressCodes[5] = user.other.replaceAll("(\r\n|\r|\n|\n\r)", "").trim();
        } else
            addressCodes[5] = "";
    }

    private void loadUser() {
        user = UserManager.getInstance().getCurrentUser();

        // Must come before fillAddress, which reads countyInfo to split out the street.
        countyInfo = addressRepo.getAddress(user.county);

        if (user != null && user.display != null) {
            String other = TextUtils.isEmpty(user.other) ? "" : user.other.replaceAll("(\r\n|\r|\n|\n\r)", "").trim();
            // Starts addressText as display without the trailing detail, e.g. display "AB12" with
            // other "12" gives "AB". An empty other matches endsWith and keeps the whole display.
            addressText.append(user.display.endsWith(other) ? user.display.substring(0, user.display.length() - other.length()) : user.display);
            fillAddress(user);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            // Area pick: a new county makes every lower level stale, so the street text and slots
            // 3–5 are cleared.
            if (requestCode == 101) {
                if (addressText != null && addressText.length() > 0) {
                    addressText.delete(0, addressText.length());
                }
                String code = data.getStringExtra("code");
                String name = data.getStringExtra("addrName");
                addressText.append(name + "");

                streetText.setText("");
                areaText.setText(name);
                updateHints();
                currentCode = code;
                if (currentCode != null) {
                    // Province and city are derived from the county code by zero-padding its
                    // prefixes. For example, "123456000000" gives "120000000000" and
                    // "123400000000". A code such as "120000000000" repeats the province in both,
                    // so both slots are then cleared.
                    addressCodes[0] = currentCode.substring(0, 2) + "0000000000";
                    addressCodes[1] = currentCode.substring(0, 4) + "00000000";
                    addressCodes[2] = currentCode;
                    addressCodes[3] = "";
                    addressCodes[4] = "";
                    addressCodes[5] = "";

                    // drop city/county codes that repeat the province code
                    if (addressCodes[1].equals(addressCodes[0]))
                        addressCodes[1] = "";
                    if (addressCodes[2].equals(addressCodes[0]))
                        addressCodes[2] = "";
                    // Same visibility rule as in fillAddress, now applied to the newly picked
                    // province.
                    if (!"310000000000".equals(addressCodes[0])) {
                        streetContainer.setVisibility(View.GONE);
                    } else
                        streetContainer.setVisibility(View.VISIBLE);
                } else {
                    streetContainer.setVisibility(View.GONE);
                }
            }
            if (requestCode == 102) {
                String code = data.getStringExtra("code");
                String name = data.getStringExtra("addrName");
                // The street name goes after the area name shown in areaText.
                addressText.setLength(0);
                addressText.append(areaText.getText().toString());
                addressText.append(name + "");
                streetText.setText(name);
                updateHints();
                // Town is the first nine characters padded with "000". A committee code or a town
                // code with "-1" appended (the picker's "unknown" choice) both give the town, e.g.
                // "123456789012-1" gives "123456789000".
                addressCodes[3] = code.substring(0, 9) + "000";
                if (displayEmpty) {
                    addressCodes[4] = "";
                } else
                    addressCodes[4] = code.endsWith("-1") ? "" : code;
                // A new street makes any old detail code stale, so slot 5 is reset.
                addressCodes[5] = "";
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_ssqx:
                intent = new Intent(this, AddressItemActivity.class);
                // An empty code makes the picker start from the top level, and the SSQX type makes
                // it stop after three levels.
                intent.putExtra("code", "");
                intent.putExtra("type", "SSQX");
                this.startActivityForResult(intent, 101);
                break;
            case R.id.rl_jdjw:
                // Streets are listed under a county, so an area must be chosen first.
                if (TextUtils.isEmpty(areaText.getText().toString())) {
                    UiUtils.showToast(this, "请先选择省市区县！");
                    return;
                }
                intent = new Intent(this, AddressItemActivity.class);
                // A fresh area pick takes priority over the county code loaded from the stored
                // user.
                intent.putExtra("code", "".equals(currentCode) ? addressCodes[2] : currentCode);
                intent.putExtra("type", "JDJW");
                this.startActivityForResult(intent, 102);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backHandler exists only when displayEmpty is true, and only that branch uses it.
        return displayEmpty ? backHandler.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    private void saveAddress() {
        // Sends the whole code array, including the slots cleared to "" by earlier picks.
        UserManager.getInstance().updateAddress(addressCodes, new RequestCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(AddressActivity.this);
            }

            @Override
            public void onSuccess(User data) {
                super.onSuccess(data);
                Intent intent = new Intent();
                intent.putExtra("address", addressText.toString());
                // The caller receives the readable address under result code 2002.
                setResult(2002, intent);
            }

            @Override
            public void onFinish() {
                UiUtils.dismissLoadingDialog(AddressActivity.this);
                // The screen closes from onFinish rather than onSuccess, after the loading dialog
                // is dismissed.
                finish();
            }
        });
    }

    /**
     * Shows the placeholder hint only while the detail box is empty.
     */
    TextWatcher detailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable.toString()))
                detailHint.setVisibility(View.VISIBLE);
            else
                detailHint.setVisibility(View.GONE);
        }
    };

    /**
     * Each row's hint is visible only while its text is empty; this is called after every pick and
     * after prefilling.
     */
    private void updateHints() {
        if (TextUtils.isEmpty(areaText.getText().toString())) {
            areaHint.setVisibility(View.VISIBLE);
        } else {
            areaHint.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(streetText.getText().toString())) {
            streetHint.setVisibility(View.VISIBLE);
        } else {
            streetHint.setVisibility(View.GONE);
        }
    }

    private void validateAndSave() {
        if (TextUtils.isEmpty(areaText.getText().toString())) {
            UiUtils.showToast(AddressActivity.this, "请选择省市区县！");
            return;
        }

        // Street is required only while its row is visible, and the toast wording depends on
        // whether the user already had a display.
        if (streetContainer.getVisibility() != View.GONE && TextUtils.isEmpty(streetText.getText().toString())) {
            if (displayEmpty)
                UiUtils.showToast(AddressActivity.this, "请选择所属街道");
            else
                UiUtils.showToast(AddressActivity.this, "请选择所属街道居委");
            return;
        }

        submitDetail();

    }

    private void submitDetail() {
        // The raw box text is stored untrimmed, unlike the prefilled value.
        addressCodes[5] = detailEdit.getText().toString();
        // addressText now reads area, then street, then detail, which is what onSuccess returns.
        addressText.append("" + detailEdit.getText().toString());
        saveAddress();
    }

}
