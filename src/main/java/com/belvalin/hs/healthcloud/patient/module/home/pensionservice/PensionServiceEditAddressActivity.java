/*
 * Adds or edits a contact address made of a name, a phone number, a district, a street and
 * committee chosen in PensionServiceSelectAddressActivity, a house number, and a default flag.
 * initView binds the form, and initData sets the new-address title and the fixed district text,
 * adds the save action, and then, when the intent type is edit, fills the form from a serialized
 * PensionServiceAddress. Street and committee come back through onActivityResult under request
 * codes 0 and 1, and the committee picker needs a street code first. Saving copies the form into
 * the address object, checks the fields in order, posts it through PensionServiceApi and closes
 * with RESULT_OK on success.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.PensionServiceApi;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceAddress;

public class PensionServiceEditAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 联系人姓名
     */
    private EditText nameEdit;

    /**
     * 联系人电话号码
     */
    private EditText phoneEdit;

    /**
     * 选择区县
     * 默认普陀区
     */
    private TextView districtView;

    /**
     * 选择街道
     */
    private TextView streetView;

    /**
     * 选择居委
     */
    private TextView committeeView;

    /**
     * 详细的门牌号
     */
    private EditText addressEdit;

    /**
     * 设置为默认地址
     */
    private ImageView defaultCheck;

    /**
     * 设置为默认地址的文案
     */
    private LinearLayout defaultLayout;

    /**
     * 分割线
     */
    private View defaultDivider;

    /**
     * 待处理的地址信息
     */
    private PensionServiceAddress address = new PensionServiceAddress();

    /**
     * 街道
     */
    private String streetCode;

    /**
     * 居委
     */
    private String committeeCode;

    /**
     * 地址类型
     * edit 为编辑，否则为新增
     */
    private String addressType;

    /**
     * The save action's own view, captured on each tap before saveAddress runs, so it is set by
     * the time the request callbacks disable and re-enable it.
     */
    private View saveButton;

    /**
     * 进入页面如果是为了编辑地址，就要填充地址信息
     */
    private void loadAddressForEdit() {
        // Any type other than edit leaves the new-address defaults from initData in place.
        addressType = getIntent().getStringExtra("type");
        if ("edit".equals(addressType)) {
            titleBar.setTitle("\u7f16\u8f91\u8054\u7cfb\u4eba");
            // A missing extra falls back to an empty address so the reads below still have an
            // object; the district is not restored from it and keeps the text set in initData.
            address = (PensionServiceAddress) getIntent().getSerializableExtra("address");
            if (address == null) {
                address = new PensionServiceAddress();
            }
            nameEdit.setText(address.lxr);
            phoneEdit.setText(address.lxr_lxdh);
            streetView.setText(address.jd);
            streetCode = address.jdcode;
            committeeView.setText(address.jw);
            committeeCode = address.jwcode;
            addressEdit.setText(address.mph);
            // For a default address the toggle row is hidden with INVISIBLE, which keeps its
            // space; the check stays selected, so saving sends 1 again.
            if ("1".equals(address.isdefault)) {
                defaultCheck.setSelected(true);
                defaultLayout.setVisibility(View.INVISIBLE);
                defaultDivider.setVisibility(View.INVISIBLE);
            } else {
                defaultCheck.setSelected(false);
                defaultLayout.setVisibility(View.VISIBLE);
                defaultDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveAddress() {
        // Every form value is copied into address before any check, so a rejected save leaves
        // those values there; the next attempt overwrites every field anyway.
        address.lxr = nameEdit.getText().toString();
        address.lxr_lxdh = phoneEdit.getText().toString();
        address.qx = districtView.getText().toString();
        // The district code is the same constant whatever districtView shows.
        address.qxcode = "310107000000";
        address.jd = streetView.getText().toString();
        address.jdcode = streetCode;
        address.jw = committeeView.getText().toString();
        address.jwcode = committeeCode;
        address.mph = addressEdit.getText().toString();
        address.isdefault = defaultCheck.isSelected() ? "1" : "0";
        // Checks run in form order and stop at the first failure. Text inputs also get focus and
        // the keyboard, while district, street and committee, which are filled by pickers, only
        // show a toast.
        if (TextUtils.isEmpty(address.lxr)) {
            nameEdit.requestFocus();
            UiUtils.showKeyboard(this);
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u59d3\u540d");
            return;
        }
        if (TextUtils.isEmpty(address.lxr_lxdh)) {
            phoneEdit.requestFocus();
            UiUtils.showKeyboard(this);
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7");
            return;
        }
        // Only the length is checked, so any 11 characters pass, for example 12345678901, while 10
        // or 12 characters fail.
        if (address.lxr_lxdh.length() != 11) {
            phoneEdit.requestFocus();
            UiUtils.showKeyboard(this);
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7");
            return;
        }
        if (TextUtils.isEmpty(address.qx)) {
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u533a\u53bf");
            return;
        }
        if (TextUtils.isEmpty(address.jd)) {
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u8857\u9053");
            return;
        }
        if (TextUtils.isEmpty(address.jw)) {
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u5c45\u59d4");
            return;
        }
        if (TextUtils.isEmpty(address.mph)) {
            addressEdit.requestFocus();
            UiUtils.showKeyboard(this);
            UiUtils.showToast(this, "\u8bf7\u6b63\u786e\u586b\u5199\u8be6\u7ec6\u5730\u5740");
            return;
        }
        PensionServiceApi.getInstance().saveAddress(address, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Disabling the save action blocks a second request while this one runs.
                saveButton.setEnabled(false);
                UiUtils.showLoadingDialog(PensionServiceEditAddressActivity.this);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // Reports RESULT_OK to the starting activity and dismisses the loading dialog
                // here, because onFinish skips that step once the activity is finishing.
                setResult(RESULT_OK);
                UiUtils.dismissLoadingDialog(PensionServiceEditAddressActivity.this);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                saveButton.setEnabled(true);
                // After a success the activity is already finishing and the dialog was dismissed
                // in onSuccess, so only other outcomes dismiss it here.
                if (!isFinishing()) {
                    UiUtils.dismissLoadingDialog(PensionServiceEditAddressActivity.this);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults for a new address are set first; loadAddressForEdit runs last, so in edit mode
        // its title replaces this one.
        titleBar.setTitle("\u65b0\u589e\u8054\u7cfb\u4eba");
        districtView.setText("\u666e\u9640\u533a");
        titleBar.addAction(new TitleBar.TitleBarAction2("\u4fdd\u5b58") {
            @Override
            public void onAction(View v) {
                // Keeps the tapped action view for the request callbacks in saveAddress.
                saveButton = v;
                saveAddress();
            }
        });
        loadAddressForEdit();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pension_edit_address);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_call);
        districtView = (TextView) findViewById(R.id.btn_qx);
        streetView = (TextView) findViewById(R.id.btn_jd);
        committeeView = (TextView) findViewById(R.id.btn_jw);
        addressEdit = (EditText) findViewById(R.id.ed_lu);
        defaultCheck = (ImageView) findViewById(R.id.btn_default);
        defaultLayout = (LinearLayout) findViewById(R.id.ll_default);
        defaultDivider = findViewById(R.id.view_default);
        streetView.setOnClickListener(this);
        committeeView.setOnClickListener(this);
        defaultCheck.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers return the chosen name in value and its code in code; any result other than
        // RESULT_OK leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            String valueStr = data.getStringExtra("value");
            String codeStr = data.getStringExtra("code");
            // A committee belongs to a street, so a new street clears both the committee text and
            // its code, and the user must pick the committee again.
            if (requestCode == 0) {
                streetView.setText(valueStr);
                streetCode = codeStr;
                committeeCode = "";
                committeeView.setText("");
            } else if (requestCode == 1) {
                committeeView.setText(valueStr);
                committeeCode = codeStr;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jd:
                // Request code 0 marks this as a street result in onActivityResult.
                Intent jdintent = new Intent(this, PensionServiceSelectAddressActivity.class);
                jdintent.putExtra("type", "jd");
                startActivityForResult(jdintent, 0);
                break;
            case R.id.btn_jw:
                // The committee list is requested for a street code, so a street must be chosen
                // first; until then the tap only shows a toast.
                if (TextUtils.isEmpty(streetCode)) {
                    UiUtils.showToast(this, "\u8bf7\u5148\u9009\u62e9\u8857\u9053\uff01");
                    break;
                }
                Intent jwintent = new Intent(this, PensionServiceSelectAddressActivity.class);
                jwintent.putExtra("type", "jw");
                jwintent.putExtra("jd_id", streetCode);
                startActivityForResult(jwintent, 1);
                break;
            case R.id.btn_default:
                // Toggles the default flag; saveAddress turns the selected state into 1 or 0.
                defaultCheck.setSelected(!defaultCheck.isSelected());
                break;
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
