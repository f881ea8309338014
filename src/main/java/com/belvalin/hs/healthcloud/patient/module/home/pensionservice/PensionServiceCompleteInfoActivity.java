/*
 * Activity screen for pension-service signing details, with two modes chosen by the boolean "bind"
 * intent extra. When the extra is true, it shows the full form, checks each field locally and
 * submits the complete record. When it is false, it hides the form and binds the "id_card" extra
 * directly. Street and committee come from PensionServiceSelectAddressActivity through request
 * codes 0 and 1, and a committee can only be picked after a street. A successful request in either
 * mode opens PensionServiceHomeActivity and finishes this screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.PensionServiceCompleteInfo;

public class PensionServiceCompleteInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;

    private EditText nameEdit;

    private TextView idCardText;

    private TextView districtText;

    private TextView streetText;

    private TextView committeeText;

    private EditText addressEdit;

    private TextView submitButton;

    private View idCardTipsView;

    private View contractTipsLayout;

    private View infoLayout;

    private View bindTipsLayout;

    /**
     * Code returned by the street picker. While it is null or empty, the committee picker stays
     * blocked, and it is sent as jdcode.
     */
    private String streetCode;

    /**
     * Code returned by the committee picker. It is reset to "" whenever a new street is chosen.
     */
    private String committeeCode;

    /**
     * Read from the "bind" extra, defaulting to false. True selects the full form and
     * submitCompleteInfo; false selects the bind-only layout and submitBind.
     */
    private boolean bindMode;

    /**
     * Taken from the "id_card" extra and shown read-only. submitBind sends it as is, so it is null
     * if the extra was not supplied.
     */
    private String idCard;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pension_complete_info);

        phoneEdit = (EditText) findViewById(R.id.et_call);
        nameEdit = (EditText) findViewById(R.id.et_name);
        idCardText = (TextView) findViewById(R.id.et_cid);
        districtText = (TextView) findViewById(R.id.btn_qx);
        streetText = (TextView) findViewById(R.id.btn_jd);
        committeeText = (TextView) findViewById(R.id.btn_jw);
        addressEdit = (EditText) findViewById(R.id.ed_lu);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        idCardTipsView = findViewById(R.id.iv_ic_card_tips);
        contractTipsLayout = findViewById(R.id.ll_qianyue_tips);
        infoLayout = findViewById(R.id.ll_info);
        bindTipsLayout = findViewById(R.id.fl_bind_server_tips);

        idCard = getIntent().getStringExtra("id_card");
        bindMode = getIntent().getBooleanExtra("bind", false);

        // click listener
        districtText.setOnClickListener(this);
        streetText.setOnClickListener(this);
        committeeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * The parameter shadows the field. True shows the id tips, contract tips and info form and
     * hides the bind tips; false does the reverse and also swaps the title and button text.
     */
    private void updateLayoutForMode(boolean bindMode) {
        if (bindMode) {
            idCardTipsView.setVisibility(View.VISIBLE);
            contractTipsLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            bindTipsLayout.setVisibility(View.GONE);
            submitButton.setText("提交审核");
            titleBar.setTitle("完善签约信息");
        } else {
            titleBar.setTitle("绑定签约信息");
            submitButton.setText("绑定");
            idCardTipsView.setVisibility(View.GONE);
            contractTipsLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            bindTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The district is preset rather than picked. submitCompleteInfo pairs this text with a
        // fixed district code.
        districtText.setText("普陀区");
        idCardText.setText(idCard);
        updateLayoutForMode(bindMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker keeps the previous street and
        // committee. On OK, data is dereferenced without a null check.
        if (Activity.RESULT_OK == resultCode) {
            String value = data.getStringExtra("value");
            String code = data.getStringExtra("code");

            // Code 0 is the street picker started with type "jd"; code 1 is the committee picker
            // started with type "jw".
            if (0 == requestCode) { // street selected
                streetText.setText(value);
                streetCode = code;

                // clear the committee chosen for the previous street
                committeeCode = "";
                // With the text cleared, the committee check in submitCompleteInfo fails until a
                // committee from the new street is picked.
                committeeText.setText("");
            } else if (1 == requestCode) { // committee selected
                committeeText.setText(value);
                committeeCode = code;
            }
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jd:
                Intent selectIntent = new Intent(PensionServiceCompleteInfoActivity.this, PensionServiceSelectAddressActivity.class);
                selectIntent.putExtra("type", "jd");
                startActivityForResult(selectIntent, 0);
                break;
            case R.id.btn_jw:
                // The committee picker needs the street code, passed as "jd_id". On a fresh screen
                // streetCode is null, so the user only gets a toast.
                if (TextUtils.isEmpty(streetCode)) {
                    UiUtils.showToast(this, "请先选择街道！");
                    return;
                }

                Intent intent = new Intent(PensionServiceCompleteInfoActivity.this, PensionServiceSelectAddressActivity.class);
                intent.putExtra("type", "jw");
                intent.putExtra("jd_id", streetCode);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_submit:
                if (bindMode) {
                    submitCompleteInfo();
                } else {
                    submitBind();
                }
                break;
        }
    }

    /**
     * Copies every field into one request object, then checks the fields in a fixed order and
     * stops at the first failure with a toast. Typed fields also get focus and the keyboard. The
     * request is sent only if every check passes.
     */
    private void submitCompleteInfo() {
        PensionServiceCompleteInfo completeInfo = new PensionServiceCompleteInfo();
        completeInfo.phone = phoneEdit.getText().toString();
        completeInfo.xm = nameEdit.getText().toString();
        completeInfo.zjhm = idCardText.getText().toString();
        completeInfo.qx = districtText.getText().toString();
        // Fixed district code that matches the district text preset in initData.
        completeInfo.qxcode = "310107000000";
        completeInfo.jd = streetText.getText().toString();
        completeInfo.jdcode = streetCode;
        completeInfo.jw = committeeText.getText().toString();
        completeInfo.jwcode = committeeCode;
        completeInfo.mph = addressEdit.getText().toString();

        if (TextUtils.isEmpty(completeInfo.phone)) {
            phoneEdit.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写手机号");
            return;
        }
        // Only the length is checked, not the digits. "13800138000" (11 characters) passes, while
        // a 10-character entry fails here.
        if (completeInfo.phone.length() != 11) {
            phoneEdit.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写手机号");
            return;
        }
        if (TextUtils.isEmpty(completeInfo.xm)) {
            nameEdit.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写姓名");
            return;
        }
        if (TextUtils.isEmpty(completeInfo.zjhm)) {
            idCardText.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写身份证号");
            return;
        }
        // Exactly 18 characters are required. Unlike the other id-card checks, this branch does
        // not open the keyboard.
        if (completeInfo.zjhm.length() != 18) {
            idCardText.requestFocus();
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写身份证号");
            return;
        }
        // A result of -1 means the id could not be turned into an age. The age is computed again
        // in the next check.
        if (IdCardUtils.getAge(completeInfo.zjhm) == -1) {
            idCardText.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写身份证号");
            return;
        }
        // Ages under 60 are rejected, so a holder aged exactly 60 passes.
        if (IdCardUtils.getAge(completeInfo.zjhm) < 60) {
            idCardText.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "年龄必须大于等于60岁");
            return;
        }
        // District, street and committee are filled by picker screens, not typed, so these checks
        // only show a toast and move no focus.
        if (TextUtils.isEmpty(completeInfo.qx)) {
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写区县");
            return;
        }
        if (TextUtils.isEmpty(completeInfo.jd)) {
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写街道");
            return;
        }
        if (TextUtils.isEmpty(completeInfo.jw)) {
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写居委");
            return;
        }
        if (TextUtils.isEmpty(completeInfo.mph)) {
            addressEdit.requestFocus();
            UiUtils.showKeyboard(PensionServiceCompleteInfoActivity.this);
            UiUtils.showToast(PensionServiceCompleteInfoActivity.this, "请正确填写详细地址");
            return;
        }

        // onStart disables the submit button and shows the loading dialog, so a second tap cannot
        // send a duplicate while the request is pending.
        UserManager.getInstance().submitRestriction(completeInfo, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                PensionServiceCompleteInfoActivity.this.submitButton.setClickable(false);
                UiUtils.showLoadingDialog(PensionServiceCompleteInfoActivity.this);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // On success the home screen is opened and this one is finished. onFinish then
                // sees isFinishing() and skips restoring the UI.
                PensionServiceCompleteInfoActivity.this.startActivity(new Intent(PensionServiceCompleteInfoActivity.this, PensionServiceHomeActivity.class));
                PensionServiceCompleteInfoActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The UI is restored only if the screen stays open, which after a completed
                // request means success did not run. Then the button becomes clickable again and
                // the dialog is dismissed.
                if (PensionServiceCompleteInfoActivity.this.isFinishing()) {
                    return;
                }
                PensionServiceCompleteInfoActivity.this.submitButton.setClickable(true);
                UiUtils.dismissLoadingDialog(PensionServiceCompleteInfoActivity.this);
            }
        });
    }

    /**
     * Sends the id card from the intent with a fixed "1" argument and does no local validation. It
     * uses the same disable, loading and navigation flow as submitCompleteInfo.
     */
    private void submitBind() {
        UserManager.getInstance().restrictBind(idCard, "1", new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                PensionServiceCompleteInfoActivity.this.submitButton.setClickable(false);
                UiUtils.showLoadingDialog(PensionServiceCompleteInfoActivity.this);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                PensionServiceCompleteInfoActivity.this.startActivity(new Intent(PensionServiceCompleteInfoActivity.this, PensionServiceHomeActivity.class));
                PensionServiceCompleteInfoActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Skips UI cleanup when the success path has already finished the activity.
                if (PensionServiceCompleteInfoActivity.this.isFinishing()) {
                    return;
                }
                UiUtils.dismissLoadingDialog(PensionServiceCompleteInfoActivity.this);
                PensionServiceCompleteInfoActivity.this.submitButton.setClickable(true);
            }
        });
    }
}
