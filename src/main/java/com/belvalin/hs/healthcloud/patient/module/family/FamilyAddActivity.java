/*
 * Collects the mobile number of a relative for the relation picked earlier and decides where the
 * add-family flow goes next. The phone field reformats itself into 3-4-4 digit groups as the user
 * types or picks a contact. A second watcher enables the add button only while the digits form a
 * valid mobile. Pressing add validates the number into the mobile field and asks the server
 * whether it belongs to an existing member: if so the confirm screen opens with that member's
 * avatar, otherwise the avatar view is rendered, uploaded and the birth-date screen opens. The
 * no-number link takes that same upload path with mobile cleared.
 */
package com.belvalin.hs.healthcloud.patient.module.family;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.IdCardUtils;
import com.belvalin.hs.healthcloud.common.util.PathConfig;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.FamilyApi;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.FamilyAddBody;
import com.belvalin.hs.healthcloud.patient.entity.FamilyRelation;
import com.belvalin.hs.healthcloud.patient.entity.IsJkyBean;
import com.belvalin.hs.healthcloud.patient.entity.event.FamilyUpdateEvent;
import com.belvalin.hs.healthcloud.patient.module.service.viewutil.ViewUtils;
import com.belvalin.hs.healthcloud.patient.view.CircleImageWithWordView;

import java.util.UUID;

/**
 * 添加亲人账户过程中 填写手机号页面
 */
public class FamilyAddActivity extends BaseActivity {
    private CircleImageWithWordView avatarView;
    private EditText phoneEdit;
    private TextView noNumberButton;
    private Button addButton;

    /**
     * Set by validateMobile with spaces removed, or to null by the no-number link, and read
     * whenever a FamilyAddBody is built, so it must be set before checkIsJky or uploadPhotoAndNext
     * runs.
     */
    private String mobile;

    /**
     * The relation tapped on the role screen, read from the intent in initLayout; initData and
     * both body builders dereference it, so the extra is required.
     */
    private FamilyRelation relation;

    /**
     * Taken when the server reports the number as an existing member, so headphoto is that
     * member's server avatar; the confirm screen only checks that extra_is_jky is present, which
     * makes it show the send and cancel buttons.
     */
    private void startConformActivity(String headphoto) {
        FamilyAddBody body = new FamilyAddBody();
        body.mobile = mobile;
        body.relation = "" + relation.relation;
        body.relation_name = relation.relation_name;
        body.headphoto = headphoto;

        startActivity(new Intent(this, FamilyMemberConformActivity.class)
                .putExtra("extra_is_jky", true)
                .putExtra("extra_relation", body));
    }

    protected void initViews() {
        avatarView = (CircleImageWithWordView) findViewById(R.id.iv_avatar);
        phoneEdit = (EditText)findViewById(R.id.submitPhone);
        // setText below re-enters this listener, and the recursion stops because the rebuilt text
        // then equals the input.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence == null || charSequence.length() == 0) {
                    return;
                }

                // 格式化为 "xxx xxxx xxxx"
                StringBuilder stringBuilder = new StringBuilder();
                for(int i = 0; i < charSequence.length(); i ++) {
                    // Spaces are dropped unless they already sit at index 3 or 8, the places the
                    // format uses, so spaces typed anywhere else vanish.
                    if(i != 3&& i != 8 && charSequence.charAt(i) == ' ') {
                        continue;
                    } else {
                        stringBuilder.append(charSequence.charAt(i));
                        // Reaching length 4 or 9 with a digit last slips a space in before that
                        // digit. Example: input 13812345 becomes 138 1 at the fourth digit, grows
                        // to 138 1234, and the final 5 makes 138 1234 5.
                        if((stringBuilder.length() == 4 || stringBuilder.length() == 9) && stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                            stringBuilder.insert(stringBuilder.length() - 1, ' ');
                        }
                    }
                }
                if(!stringBuilder.toString().equals(charSequence.toString())) {
                    // By default the cursor goes after the changed char. If the rebuilt text has a
                    // space at start, an insertion skips past it and a deletion steps back before
                    // it; otherwise a one-char deletion moves back to start. Example: typing the
                    // fourth digit at start 3 yields 138 1, charAt(3) is a space and before is 0,
                    // so the cursor lands at 5, after the 1.
                    int index = start + 1;
                    if(start < stringBuilder.length() && stringBuilder.charAt(start) == ' ') {
                        if(before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if(before == 1) {
                            index--;
                        }
                    }

                    phoneEdit.setText(stringBuilder.toString());
                    // Clamped so the cursor never passes the end of the shorter rebuilt text.
                    phoneEdit.setSelection(Math.min(index, stringBuilder.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        addButton = (Button) findViewById(R.id.btnAddFamily);
        noNumberButton = (TextView)findViewById(R.id.btn_no_number_add);
        findViewById(R.id.iv_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.trackCustomKVEvent(FamilyAddActivity.this, "JkyFamilyPhoneContact", null);
                startContactPick();
            }
        });
    }

    /**
     * A loading dialog covers the request from onStart to onFinish; a null response leaves the
     * page unchanged.
     */
    private void checkIsJky() {
        FamilyApi.getInstance().checkMemberExists(mobile, new RequestCallback<IsJkyBean>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(FamilyAddActivity.this);
            }

            @Override
            public void onSuccess(IsJkyBean resp) {
                super.onSuccess(resp);
                if (resp != null) {
                    // An existing member goes to the confirm screen to be sent a request; any
                    // other number continues to the birth-date screen with a generated avatar.
                    if (resp.isExist) {
                        startConformActivity(resp.avatar);
                    } else {
                        uploadPhotoAndNext();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UiUtils.dismissLoadingDialog(FamilyAddActivity.this);
            }

            @Override
            public boolean isSilent() {
                return false;
            }
        });
    }

    /**
     * Snapshots the avatar view, which shows the relation name, scales it to 125x125, saves it as
     * a JPEG and uploads it. The returned URL becomes headphoto. If saving fails, nothing happens.
     * From the no-number button, mobile is null.
     */
    private void uploadPhotoAndNext() {
        // The drawing cache must be on for getDrawingCache to return the rendered view, and it is
        // turned off again only after scaling.
        avatarView.setDrawingCacheEnabled(true);
        Bitmap bitmap = avatarView.getDrawingCache();
        bitmap = Bitmap.createScaledBitmap(bitmap, 125, 125, true);
        avatarView.setDrawingCacheEnabled(false);
        // An uppercase random UUID gives each snapshot its own file, so repeated attempts do not
        // overwrite one another.
        String path = PathConfig.imageDir + "/" + UUID.randomUUID().toString().toUpperCase() + ".jpg";
        if (BitmapUtils.saveBitmap(bitmap, path)) {
            QiniuUploader uploader = new QiniuUploader(this);
            // Only onSuccess moves on, with the response string used as the image URL; otherwise
            // the user stays on this page.
            uploader.uploadImageAndGetUrl(path, new RequestCallback<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UiUtils.showLoadingDialog(FamilyAddActivity.this);
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    FamilyAddBody body = new FamilyAddBody();
                    body.mobile = mobile;
                    body.relation = "" + relation.relation;
                    body.relation_name = relation.relation_name;
                    body.headphoto = response;

                    startActivity(new Intent(FamilyAddActivity.this, FamilyDateActivity.class)
                            .putExtra("extra_relation", body));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    UiUtils.dismissLoadingDialog(FamilyAddActivity.this);
                }
            });
        }
    }

    private void startContactPick() {
        Intent contactPicker = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // 1122 is the request code onActivityResult matches; the picker lists phone rows, so the
        // returned URI points at one number.
        startActivityForResult(contactPicker, 1122);
    }

    private boolean validateMobile() {
        // Strips the formatting spaces and stores the digits in mobile for checkIsJky to send,
        // e.g. 138 1234 5678 becomes 13812345678. The empty, format and self checks then run in
        // that order, stopping at the first failure with its own toast.
        mobile = phoneEdit.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(mobile)) {
            UiUtils.showToast(this, "手机号码不能为空");
            return false;
        }
        if (!IdCardUtils.isMobile(mobile)) {
            UiUtils.showToast(this, "手机号码格式不正确");
            return false;
        }
        if (mobile.equals(UserManager.getInstance().getCurrentUser().mobile)) {
            UiUtils.showToast(this, "不能把自己加为亲情账户");
            return false;
        }
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        avatarView.setText(relation.relation_name);
    }

    @Override
    protected void initLayout() {
        titleBar.setTitle("添加家人");
        setContentView(R.layout.activity_family_add);

        if (getIntent() != null) {
            relation = (FamilyRelation)getIntent().getSerializableExtra("extra_relation");
        }

        initViews();

        // Registered after the formatting watcher from initViews. The button is disabled before
        // every change and re-enabled only when the space-free text passes isMobile, so it stays
        // off for partial numbers.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                addButton.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addButton.setEnabled(IdCardUtils.isMobile(phoneEdit.getText().toString().replace(" ", "")));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        noNumberButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noNumberButton.getPaint().setAntiAlias(true);
        noNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.trackCustomKVEvent(FamilyAddActivity.this, "JkyFamilyNoPhoneNumberToAddButton", null);
                // Clears any number validated earlier, so the body built after the upload carries
                // no mobile.
                mobile = null;
                uploadPhotoAndNext();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateMobile()) {
                    checkIsJky();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick started by startContactPick is handled here.
        if (RESULT_OK == resultCode && 1122 == requestCode) {
            Uri contactUri = data.getData();
            // We only need the PHONE NUMBER
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phone = cursor.getString(columnIndex);
                // A +86 prefix is cut, then spaces and hyphens are dropped, e.g. +86 138-1234-5678
                // becomes 13812345678.
                if (!TextUtils.isEmpty(phone) && phone.startsWith("+86")) {
                    phone = phone.substring(3);
                }
                ViewUtils.setTextSafely(phoneEdit, phone.replaceAll(" ", "").replaceAll("-", ""));

                cursor.close();
            }
        }

    }

    /**
     * Closes this page when a FamilyUpdateEvent arrives, which the date and confirm screens post
     * once a member is added or a request is sent.
     */
    public void onEvent(FamilyUpdateEvent event) {
        finish();
    }
}
