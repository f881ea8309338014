/*
 * Collects a child's name, 18-character ID number and two uploaded certificate photos, then
 * submits them to verify the family member whose id arrives in the "member_id" extra. The text
 * watchers and each successful upload store values in realName, idCardNo, birthCertPath and
 * householdPath, then call updateSubmitState, so the submit button is enabled only while all four
 * are non-empty. Tapping a photo slot sets picIndex before opening the picker, and
 * onActivityResult reads that index to decide which slot gets the uploaded URL. Submitting
 * re-reads the text boxes and runs the full validation chain. On success it posts a
 * FamilyUpdateEvent and closes.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 为儿童认证界面
 */

public class Auth4ChildActivity extends BaseActivity implements View.OnClickListener{
    private EditText nameEdit;
    private EditText cardIdEdit;
    private ImageView picView1;
    private ImageView picView2;
    private Button submitButton;
    private PhotoPicker photoPicker;
    /**
     * Latest name text, updated by its text watcher and read again in validateInput.
     */
    private String realName;
    private String idCardNo;
    /**
     * URL returned by the upload for the first slot (picView1), sent as the birth certificate
     * image; householdPath holds the second slot's URL.
     */
    private String birthCertPath;
    private String householdPath;
    /**
     * Which slot (1 or 2) the next uploaded image fills. onClick sets it before opening the
     * picker, and the upload callback reads it only when the upload succeeds.
     */
    private int picIndex;
    private String memberId;
    /**
     * Kept so onFinish can dismiss them; they are set to null after dismissal, so a repeated
     * onFinish does nothing.
     */
    Dialog submitDialog;
    Dialog uploadDialog;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // One picker serves both slots; openPhotoPicker applies its limits again before every
        // open.
        photoPicker = new PhotoPicker(this);
        // Null when the extra is absent; passed as-is to the submit call.
        memberId = getIntent().getStringExtra("member_id");
    }

    //判断姓名是否为中文
    public boolean isChineseName(String name) {
        // Because of ^ and $, find() only succeeds when every character lies in U+4E00 to U+9FA5
        // and there is at least one. For example 张三 passes, while 张San, a name with a middle dot,
        // or an empty string fails.
        Pattern p = Pattern.compile("^([\\u4e00-\\u9fa5])+$");
        Matcher m = p.matcher(name);

        return m.find();

    }


    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initView() {
        ActionTracker.logPage("page_smrz_etsmrz_etsmrz");
        titleBar.setTitle("儿童实名认证");
        setContentView(R.layout.activity_auth_child);
        nameEdit = (EditText)findViewById(R.id.et_name);
        cardIdEdit = (EditText)findViewById(R.id.et_cardID);
        picView1 = (ImageView)findViewById(R.id.iv_add_pic1);
        picView2 = (ImageView)findViewById(R.id.iv_add_pic2);
        submitButton = (Button)findViewById(R.id.btn_submit);
        picView1.setOnClickListener(this);
        picView2.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Starts disabled; only updateSubmitState enables it, once all four values are present.
        submitButton.setEnabled(false);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The required hint is cleared while the box has focus and restored when focus
                // leaves.
                if (!hasFocus) {
                    ((TextView) v).setHint("必填");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
        cardIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("必填");
                    // Leaving the ID box runs the age check, so an adult's number is flagged
                    // early; this only shows a toast and does not block input.
                    checkAge();
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });

        bindTextWatchers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 3001 is processed, so a cancelled pick leaves the slot
        // and its URL unchanged.
        if(resultCode == RESULT_OK && requestCode == 3001) {
            photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {
                @Override
                public void onPhotosPicked(final List<PhotoModel> photos) {
                    // Only the first picked photo is used, since openPhotoPicker limits the pick
                    // to one. Its thumbnail path is both uploaded and shown.
                    QiniuUploader qiniuUploader = new QiniuUploader(Auth4ChildActivity.this);
                    qiniuUploader.uploadImageAndGetUrl(photos.get(0).getThumbPath(), new RequestCallback<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            uploadDialog = UiUtils.showLoadingDialog(Auth4ChildActivity.this, "图片上传中");
                            // Back cannot dismiss the dialog; only onFinish closes it.
                            uploadDialog.setCancelable(false);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }

                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            // A null URL is ignored. picIndex is read here, when the upload
                            // succeeds, so it reflects the slot tapped most recently.
                            if(s != null) {
                                if(1 == picIndex) {
                                    ImageLoader imageLoader = new ImageLoader(Auth4ChildActivity.this);
                                    imageLoader.load(picView1, photos.get(0).getThumbPath());
                                    birthCertPath = s;

                                    updateSubmitState();
                                }else if(2 == picIndex){
                                    ImageLoader imageLoader = new ImageLoader(Auth4ChildActivity.this);
                                    imageLoader.load(picView2, photos.get(0).getThumbPath());
                                    householdPath = s;

                                    updateSubmitState();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if(null != uploadDialog && uploadDialog.isShowing()) {
                                uploadDialog.dismiss();
                                uploadDialog = null;
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each photo slot records its index before the shared picker opens; the submit button logs
        // the click and then submits.
        switch (v.getId()) {
            case R.id.iv_add_pic1:
                picIndex = 1;
                openPhotoPicker();
                break;
            case R.id.iv_add_pic2:
                picIndex = 2;
                openPhotoPicker();
                break;
            case R.id.btn_submit:
                ActionTracker.logClick("page_smrz_etsmrz_etsmrz","button_sqsmrz");
                submit();
                break;
        }
    }

    private void openPhotoPicker(){
        // Allows a single image and requests 1024 by 1024 from the picker.
        photoPicker.setMaxCount(1);
        photoPicker.setSize(1024, 1024);
        photoPicker.open();
    }

    private void bindTextWatchers() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores each edit and rechecks the button. Only emptiness is checked here; format
                // and age checks wait for submit.
                realName = s.toString();
                updateSubmitState();
            }
        });
        cardIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                idCardNo = s.toString();
                updateSubmitState();
            }
        });
    }

    /**
     * The checks run in a fixed order, and the first failure shows one toast and returns false.
     * The order is: empty name, non-Chinese name, empty ID, length not 18, getAge returning -1,
     * age 18 or over, then each missing photo URL. For example, a 17-character ID stops at the
     * length check and never reaches getAge.
     */
    private boolean validateInput() {
        // Reloads from the boxes so the values sent match what is on screen at submit time.
        realName = nameEdit.getText().toString();
        idCardNo = cardIdEdit.getText().toString();
        if(TextUtils.isEmpty(realName)) {
            UiUtils.showToast(this, "请填写姓名");
            return false;
        }else if(!isChineseName(realName)){
            UiUtils.showToast(this, "姓名只能是中文，请重新输入");
            return false;
        }else if(TextUtils.isEmpty(idCardNo)) {
            UiUtils.showToast(this, "请填写身份证号");
            return false;
        }else if(idCardNo.length() != 18){
            UiUtils.showToast(this, "身份证号有误，请重新填写");
            return false;
        }else if ((idCardNo.length() == 18 && IdCardUtils.getAge(idCardNo) == -1)) {
            UiUtils.showToast(this, "身份证号有误，请重新填写");
            return false;
        }else if (IdCardUtils.getAge(idCardNo) >= 18) {
            UiUtils.showToast(this, "年龄超过18岁，不能进行儿童实名认证");
            return false;
        }else if(TextUtils.isEmpty(birthCertPath)) {
            UiUtils.showToast(this, "请上传出生医学证明照片");
            return false;
        }else if(TextUtils.isEmpty(householdPath)) {
            UiUtils.showToast(this, "请上传户口本照片");
            return false;
        }
        return true;
    }

    private void submit() {
        // Nothing is sent unless every check passes.
        if(!validateInput()) return;
        FamilyApi.getInstance().submitVerificationWithCerts(realName, idCardNo, memberId, birthCertPath, householdPath, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                submitDialog = UiUtils.showLoadingDialog(Auth4ChildActivity.this, "提交数据");
                submitDialog.setCancelable(false);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Listeners for FamilyUpdateEvent are notified before this screen closes.
                EventBus.getDefault().post(new FamilyUpdateEvent());
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != submitDialog && submitDialog.isShowing()) {
                    submitDialog.dismiss();
                    submitDialog = null;
                }
            }
        });
    }

    /**
     * Checks only presence, not validity; a non-Chinese name or a short ID can still enable the
     * button, and validateInput rejects them on tap.
     */
    private boolean isInputComplete() {
        return !TextUtils.isEmpty(realName)
                && !TextUtils.isEmpty(idCardNo)
                && !TextUtils.isEmpty(birthCertPath)
                && !TextUtils.isEmpty(householdPath);
    }

    private void updateSubmitState() {
        if(isInputComplete()){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    // 身份证号有效且年龄不小于18岁时提示
    private void checkAge(){
        // Acts only on an 18-character number and shows the over-age toast when getAge gives 18 or
        // more. For example, an age of 20 shows the toast, while -1 for an unparseable number
        // stays silent.
        if(cardIdEdit.getText().toString().length() == 18){
            if((cardIdEdit.getText().toString().length() != 18 || IdCardUtils.getAge(cardIdEdit.getText().toString()) != -1)
                    && IdCardUtils.getAge(cardIdEdit.getText().toString()) >= 18) {
                UiUtils.showToast(this, "年龄超过18岁，不能进行儿童实名认证");
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logged on every destroy, including after a successful submit calls finish.
        ActionTracker.logClick("page_smrz_etsmrz_etsmrz","button_fh");
    }
}
