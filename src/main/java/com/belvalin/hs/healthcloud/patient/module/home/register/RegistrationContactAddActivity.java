/*
 * Collects a new patient's name, ID card number and phone, checks them locally and sends them to
 * the contact-add request. When the save reports success and returns a contact, it posts
 * ContactAddSuccessEvent and closes. The need_show_tip launch flag decides the event's needModify
 * value.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.ReservationApi;
import com.belvalin.hs.healthcloud.patient.entity.RegistrationContactEntity;
import com.belvalin.hs.healthcloud.patient.entity.event.ContactAddSuccessEvent;

public class RegistrationContactAddActivity extends BaseActivity implements View.OnClickListener{
    private EditText nameInput;
    private EditText idCardInput;
    private EditText phoneInput;
    private EditText medicareCardInput;

    private ImageView medicareTipIcon;

    /**
     * Read from the need_show_tip extra and false when that extra is absent; the posted event's
     * needModify is its negation.
     */
    private boolean needShowTip;

    private RegistrationContactEntity contactToSave;
    private RegistrationContactEntity savedContact;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_add_contact);

        titleBar.setTitle("新增就诊人");

        nameInput = (EditText) findViewById(R.id.registration_contact_name);
        idCardInput = (EditText) findViewById(R.id.registration_contact_idCard);
        phoneInput = (EditText) findViewById(R.id.registration_contact_phoneNO);
        medicareCardInput = (EditText) findViewById(R.id.et_medicare_card_id);
        medicareTipIcon = (ImageView) findViewById(R.id.iv_medicare_card_tip);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        needShowTip = getIntent().getBooleanExtra("need_show_tip", false);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_confirm:
                saveContact();
                break;
            default:
                break;
        }
    }

    private void saveContact(){
        if(validateInput()){
            //埋点
            StatService.trackCustomKVEvent(this, "Jkyyyghaddpatientconserve", null);

            // contactToSave was built by validateInput just before this call.
            ReservationApi.getInstance().addContact(contactToSave, new RequestCallback<RegistrationContactEntity>(){
                @Override
                public void onStart(){
                    super.onStart();
                    UiUtils.showLoadingDialog(RegistrationContactAddActivity.this);
                }

                @Override
                public void onSuccess(RegistrationContactEntity entity){
                    super.onSuccess(entity);
                    savedContact = entity;
                }

                @Override
                public void onFinish(){
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(RegistrationContactAddActivity.this);
                    // Posting and closing happen only when the callback's saveSuccess flag is set
                    // and onSuccess stored a contact; otherwise the page stays open with its
                    // input.
                    if(this.saveSuccess && null != savedContact){
                        ContactAddSuccessEvent event = new ContactAddSuccessEvent(!needShowTip, savedContact);
                        de.greenrobot.event.EventBus.getDefault().post(event);
                        finish();
                    }
                }
            });
        }
    }

    private boolean validateInput(){
        // A fresh entity is built from trimmed input on each save attempt, so spaces around the
        // values are dropped.
        contactToSave = new RegistrationContactEntity();
        contactToSave.idcard = idCardInput.getText().toString().trim();
        contactToSave.mobile = phoneInput.getText().toString().trim();
        contactToSave.name = nameInput.getText().toString().trim();

        if(TextUtils.isEmpty(contactToSave.name) || TextUtils.isEmpty(contactToSave.idcard) || TextUtils.isEmpty(contactToSave.mobile)){
            UiUtils.showToast(this, "请填写完整信息");
            return false;
        }
        // Only the length of the ID number is checked, and it must be exactly 18 characters; a
        // 15-character number is rejected.
        if(contactToSave.idcard.length() != 18){
            UiUtils.showToast(this, "身份证号输入错误");
            return false;
        }
        if(!IdCardUtils.isMobile(contactToSave.mobile)){
            UiUtils.showToast(this, "手机号输入错误");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        StatService.trackCustomKVEvent(this, "Jkyyyghaddpatientreturnkey", null);
        super.onDestroy();
    }
}
