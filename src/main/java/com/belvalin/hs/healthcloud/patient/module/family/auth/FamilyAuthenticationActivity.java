/*
 * Collects an adult family member's real name, ID number and one uploaded photo, and submits them
 * as a standalone verification. readExtras runs inside initView, takes member_id from the extras
 * and records whether key_is_authent is present. The photo flow uploads the picked image and keeps
 * the returned URL in picPath. The submit button checks that all three values are present before
 * calling submitAuth. That call posts FamilyUpdateEvent(true) and closes only when the callback
 * reports success in onFinish.
 */
package com.belvalin.hs.healthcloud.patient.module.family.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.mine.auth.AuthSampleActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyAuthenticationActivity extends BaseActivity
        implements View.OnClickListener {
    private EditText realNameEdit;
    private EditText cardIdEdit;
    private ImageView addPicView;
    private Button submitButton;
    private TextView sampleText;
    private PhotoPicker photoPicker;
    private String realName;
    private String idCardNo;
    /**
     * URL of the uploaded photo, or null if no upload has succeeded yet.
     */
    private String picPath;
    private String memberId;
    /**
     * True when the launching extras contain key_is_authent, whatever its value.
     */
    private boolean isAuthent;

    /**
     * Reloads name and ID from the boxes, then shows a toast for the first missing value in the
     * order name, ID, photo. It submits only when all three are non-empty. Unlike the child
     * screen, there are no format, length or age checks.
     */
    private void validateAndSubmit(boolean isAuthent) {
        realName = realNameEdit.getText().toString();
        idCardNo = cardIdEdit.getText().toString();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCardNo) || TextUtils.isEmpty(picPath)) {
            if (TextUtils.isEmpty(realName)) {
                UiUtils.showToast(this, "请填写姓名");
            } else if (TextUtils.isEmpty(idCardNo)) {
                UiUtils.showToast(this, "请填写身份证");
            } else if (TextUtils.isEmpty(picPath)) {
                UiUtils.showToast(this, "请上传图片");
            }
        } else {
            submitAuth();
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        photoPicker = new PhotoPicker(this);
    }

    /*判断是新的认证还是修改认证*/
    private void readExtras() {
        // member_id is read only if present; otherwise memberId stays null and is sent as null.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey("member_id")) {
                memberId = bundle.getString("member_id");
                bundle.remove("member_id");
            }
            isAuthent = bundle.containsKey("key_is_authent");
        }
        if (!isAuthent) {
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void initView() {
        // The layout is set before any findViewById call. readExtras runs after the title is set
        // and before the views are bound.
        setContentView(R.layout.activity_auth01);
        View topTips = findViewById(R.id.ll_tip);
        topTips.setVisibility(View.VISIBLE);
        titleBar.setTitle("身份认证");
        // 检查Bundler参数
        readExtras();

        realNameEdit = (EditText) findViewById(R.id.et_real_name);
        cardIdEdit = (EditText) findViewById(R.id.et_cardID);
        sampleText = (TextView) findViewById(R.id.tv_sample);
        addPicView = (ImageView) findViewById(R.id.iv_add_pic);
        submitButton = (Button) findViewById(R.id.btn_submit);
        sampleText.setOnClickListener(this);
        addPicView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The shared helper sets the required hints for both boxes.
        UiUtils.setRequiredHints(cardIdEdit, realNameEdit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 3001 is processed; a cancelled pick keeps the current
        // photo and picPath.
        if (resultCode == RESULT_OK && requestCode == 3001) {
            photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {
                @Override
                public void onPhotosPicked(final List<PhotoModel> photos) {
                    QiniuUploader qiniuUploader = new QiniuUploader(FamilyAuthenticationActivity.this);
                    qiniuUploader.uploadImageAndGetUrl(photos.get(0).getThumbPath(), new RequestCallback<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Uses the shared loading dialog, which onFinish closes through
                            // dismissLoadingDialog.
                            UiUtils.showLoadingDialog(FamilyAuthenticationActivity.this, "图片上传中");
                        }

                        @Override
                        public void onSuccess(String s) {
                            // The returned URL is stored even if null, which leaves picPath empty;
                            // validateAndSubmit then asks for the photo again.
                            super.onSuccess(s);
                            ImageLoader imageLoader = new ImageLoader(FamilyAuthenticationActivity.this);
                            imageLoader.load(addPicView, photos.get(0).getThumbPath());
                            picPath = s;
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            UiUtils.dismissLoadingDialog(FamilyAuthenticationActivity.this);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sample: // 弹出认证示例
                startActivity(new Intent(this, AuthSampleActivity.class));
                break;
            case R.id.iv_add_pic: // 加载图片
                photoPicker.setMaxCount(1);
                // Allows one photo and requests 1920 by 1920, larger than the child screen's 1024.
                photoPicker.setSize(1920, 1920);
                photoPicker.open();
                break;
            case R.id.btn_submit:
                Map<String, String> params = new HashMap<>();
                params.put("page", "real_name");
                params.put("contral_name", "apply");
                validateAndSubmit(isAuthent);
            default:
                break;
        }
    }

    private void submitAuth() {
        // The arguments are ordered member id, ID number, photo URL, name, which differs from the
        // child submit call.
        FamilyApi.getInstance().submitStandaloneVerification(memberId, idCardNo, picPath, realName, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyAuthenticationActivity.this, "提交数据");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyAuthenticationActivity.this);
                // Success is checked in onFinish after the dialog closes. The toast, event and
                // finish run only when the request succeeded; on failure the form stays open with
                // its inputs intact.
                if (succeeded) {
                    UiUtils.showToast(FamilyAuthenticationActivity.this, "提交成功");
                    EventBus.getDefault().post(new FamilyUpdateEvent(true));
                    finish();
                }
            }
        });
    }
}
