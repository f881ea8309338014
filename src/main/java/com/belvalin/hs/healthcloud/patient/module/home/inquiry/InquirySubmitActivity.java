/*
 * Collects a new consultation (gender, age, symptom text of at least 10 characters, up to 3
 * photos) and submits it, optionally for a specific doctor. View setup, click handling and the
 * picker result all feed the `photos` list and the form widgets. The title-bar submit action runs
 * `validateInput`, which copies the form into the `gender`/`age`/`describe` fields, and then
 * `submitInquiry`. That method either posts directly or uploads the photos first. Both paths
 * report to `submitCallback`, which locks the submit button during the request and, on success,
 * broadcasts `InquirySubmitEvent` and closes the screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionHelper;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.OptionPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.QuestionApi;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.stat.ActionTracker;
import com.belvalin.hs.healthcloud.patient.stat.VoiceInputHelper;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.InquirySubmitEvent;
import com.belvalin.hs.healthcloud.patient.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class InquirySubmitActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ageLayout;
    private LinearLayout voiceLayout;
    private EditText describeEdit;
    private TextView countText;
    private TextView ageText;
    private CheckBox genderCheck;
    private PhotoPicker photoPicker;
    private ImageView addPhotoView;
    private LinearLayout addPhotoLayout;
    private ExpandGridView photoGrid;
    private PhotoAdapter photoAdapter;
    private TextView submitButton;

    /**
     * Target doctor for the question; may be null when the screen is opened without the extra or
     * with a URI lacking the query parameter.
     */
    private String doctorId;
    /**
     * The next three fields are written only by `validateInput` and read by `submitInquiry`, so
     * they hold the values of the last passed validation.
     */
    private String gender;
    private String age;
    private String describe;
    /**
     * Every photo currently attached, in display order; the photo grid's adapter is built on this
     * same list, and its length is capped at 3 by `onClick` and `showPhotos`.
     */
    private List<PhotoModel> photos = new ArrayList<>();
    private VoiceInputHelper voiceHelper;

    @Override
    protected void initData(Bundle savedInstanceState) {
        doctorId = getIntent().getStringExtra("extra_doctor_id");
        photoPicker = new PhotoPicker(this);

        // When the activity is launched from a data URI, its `doctorId` query parameter replaces
        // the intent extra, even if that parameter is absent and yields null.
        Uri uri = getIntent().getData();
        if (uri != null) {
            doctorId = uri.getQueryParameter("doctorId");
        }

        ActionTracker.logPage("page_zxzx_zxzx");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_inquiry_submit);
        titleBar.setTitle("在线咨询");
        submitButton = (TextView) titleBar.addAction(new TitleBar.TitleBarAction2("提交") {
            @Override
            public void onAction(View view) {
                // Submission runs only after validation has stored the form values that
                // `submitInquiry` reads; the custom stat event is sent right after the request is
                // started, not after it succeeds.
                if (validateInput()) {
                    submitInquiry();
                    StatService.trackCustomKVEvent(InquirySubmitActivity.this, "JkyHomeSubmittedQuestions", null);
                }
            }
        });

        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        describeEdit = (EditText) findViewById(R.id.et_describe);
        countText = (TextView) findViewById(R.id.tv_count);
        ageText = (TextView) findViewById(R.id.tv_age);
        photoGrid = (ExpandGridView) findViewById(R.id.gv_photos);
        addPhotoView = (ImageView) findViewById(R.id.iv_photo_add);
        genderCheck = (CheckBox) findViewById(R.id.cb_gender);
        addPhotoLayout = (LinearLayout) findViewById(R.id.ll_photo_add);

        ageLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        addPhotoView.setOnClickListener(this);

        describeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the raw, untrimmed character count followed by a slash, so leading or
                // trailing spaces count here but not in validation.
                countText.setText(s.toString().length() + "/");
            }
        });

        // For a verified user the form is prefilled: gender code "2" checks the box, and the
        // stored age goes into the age label.
        User user = UserManager.getInstance().getCurrentUser();
        if (user.verified) {
            genderCheck.setChecked("2".equals(user.gender));
            ageText.setText(user.age);
        }

        // Sizes the add-photo tile so four tiles plus margins fit one row; for example, with a
        // 1080 px screen, XL = 48 and S = 24, redundance is 168, (1080 - 168) / 4 = 228, and
        // subtracting 8 dp (24 px at density 3) gives a 204 px square.
        ViewGroup.LayoutParams params = addPhotoView.getLayoutParams();
        int redundance = getResources().getDimensionPixelSize(R.dimen.XL) * 2
                + getResources().getDimensionPixelSize(R.dimen.S) * 3;
        params.width = (ScreenUtils.getScreenWidth() - redundance) / 4 - UiUtils.dpToPx(8);
        params.height = params.width;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001: result of the photo picker
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            // The picker hands back only the newly chosen photos, which `showPhotos` appends to
            // those already attached.
            photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {
                @Override
                public void onPicked(List<PhotoModel> photoList) {
                    showPhotos(photoList);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_age:
                final String agePreset = ageText.getText().toString();
                final NumberWheelPicker picker = new NumberWheelPicker(this);
                // The wheel opens at the current age, or at "45" when none is set yet.
                picker.setSelectedValue(TextUtils.isEmpty(agePreset) ? "45" : agePreset);
                picker.setOnWheelSelectListener(new OptionPicker.OnWheelSelectListener() {
                    @Override
                    public void onWheelSelected(int position, int itemId, int value) {
                        // The label text of the chosen wheel row becomes the age; `validateInput`
                        // later reads it back from `ageText`.
                        ageText.setText(picker.getItemText(position));
                    }
                });
                picker.show();
                break;
            case R.id.ll_voice:
                permissionHelper = PermissionHelper.from(this);
                // Both paths lead to `startVoiceInput`: a true return starts input at once, and
                // the callback starts it once the record-audio permission is granted.
                if (permissionHelper.request(Permission.RECORD_AUDIO, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startVoiceInput();
                    }
                })) {
                    startVoiceInput();
                }
                StatService.trackCustomKVEvent(this, "JkyHomeVoiceButton", null);
                break;
            case R.id.iv_photo_add:
                // The picker is limited to the remaining slots; for example, with 1 photo attached
                // it allows 2 more, and at 3 only a toast is shown.
                if (photos.size() < 3) {
                    photoPicker.setMaxCount(3 - photos.size());
                    photoPicker.show();
                    StatService.trackCustomKVEvent(this, "JkyHomeAddPictures", null);
                } else {
                    UiUtils.showToast(this, "最多上传3张图片");
                }
                break;
        }
    }

    private void showPhotos(List<PhotoModel> photoList) {
        if (photoList != null) {
            for (PhotoModel model : photoList) {
                // New photos are added unchecked before they join the shared list.
                model.setChecked(false);
            }
            photos.addAll(photoList);

            // The adapter is created once over `photos` itself; later picks only refresh it. Its
            // delete listener removes by index, hides the grid when the list becomes empty, and
            // always shows the add button again because the count has dropped below 3.
            if (photoAdapter == null) {
                photoGrid.setVisibility(View.VISIBLE);
                photoAdapter = new PhotoAdapter(this, photos);
                photoGrid.setAdapter(photoAdapter);
                photoAdapter.setOnPhotoDeleteListener(new PhotoAdapter.OnPhotoDeleteListener() {
                    @Override
                    public void onDelete(int index) {
                        if (photos != null) {
                            photos.remove(index);
                            photoAdapter.setPhotos(photos);
                            if (photos.size() == 0) {
                                photoGrid.setVisibility(View.GONE);
                            }
                            addPhotoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            } else {
                photoGrid.setVisibility(View.VISIBLE);
                photoAdapter.setPhotos(photos);
            }
            // The add button disappears exactly when 3 photos are attached.
            addPhotoLayout.setVisibility(photos.size() == 3 ? View.GONE : View.VISIBLE);
        }
    }

    private boolean validateInput() {
        // An unchecked box maps to "1" and a checked one to "2", so `gender` is always non-empty
        // at this point.
        gender = genderCheck.isChecked() ? "2" : "1";
        if (TextUtils.isEmpty(gender)) {
            UiUtils.showToast(this, "请选择性别");
            return false;
        }
        age = ageText.getText().toString();
        describe = describeEdit.getText().toString().trim();
        // Checks run in order: both age and symptoms missing, then age alone, then symptoms alone,
        // then symptom length. Only the first failing check shows its message.
        if (TextUtils.isEmpty(age) && TextUtils.isEmpty(describe)) {
            UiUtils.showToast(this, "请先填写您的年龄和症状后再提交");
            return false;

        } else if (TextUtils.isEmpty(age)) {
            UiUtils.showToast(this, "请填写您的年龄后提交");
            return false;

        } else if (TextUtils.isEmpty(describe)) {
            UiUtils.showToast(this, "请填写您的症状后提交");
            return false;

        } else if (describe.length() < 10) {
            // Length is measured after trimming; for example, "  headache  " counts as 8
            // characters and is rejected.
            UiUtils.showToast(this, "症状描述至少10个字");
            return false;
        }
        return true;
    }

    private void submitInquiry() {
        // Without photos the question is posted directly with a null image list. Otherwise each
        // photo's thumbnail path, not the full image, is handed to `QiniuUploader`, which uploads
        // and then submits with the same form values.
        if (photos == null || photos.isEmpty()) {
            new QuestionApi().askQuestion(doctorId, gender, age, describe, null, submitCallback);
        } else {
            List<String> photoList = new ArrayList<>();
            for (PhotoModel model : photos) {
                photoList.add(model.getThumbPath());
            }
            new QiniuUploader(this).uploadImagesThenSubmitWithParams(doctorId, gender, age, describe, photoList, submitCallback);
        }
    }

    /**
     * Shared by both submit paths. `onStart` disables the submit button and shows a loading
     * dialog. `onFinish` undoes both and acts on `success` as set by the base callback. Only an
     * `ApiException` with code -1 adds the extra "submission failed" toast here.
     */
    private RequestCallback submitCallback = new RequestCallback<String>() {
        @Override
        public void onStart() {
            super.onStart();
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
            UiUtils.showLoadingDialog(InquirySubmitActivity.this);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            if (e instanceof ApiException && ((ApiException) e).getCode() == -1) {
                UiUtils.showToast(InquirySubmitActivity.this, "提交失败");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            UiUtils.dismissLoadingDialog(InquirySubmitActivity.this);
            if (success) {
                // `MyInquiryActivity` reloads its list when it receives this event; the event must
                // be posted before `finish()` closes this screen.
                de.greenrobot.event.EventBus.getDefault().post(new InquirySubmitEvent());
                finish();
            }
        }
    };

    /**
     * The voice helper is created once and reused, so repeated taps share one callback.
     */
    private void startVoiceInput() {
        if (voiceHelper == null) {
            voiceHelper = new VoiceInputHelper(this);
            voiceHelper.setCallback(voiceCallback);
        }
        voiceHelper.startListening();
    }

    private VoiceInputHelper.ResultCallback voiceCallback = new VoiceInputHelper.ResultCallback() {
        @Override
        public void onTextRecognized(String text) {
            // Recognized speech is appended to the symptom text, which also updates the character
            // counter through the text watcher.
            describeEdit.append(text);
        }
    };

    @Override
    protected boolean requiresLogin() {
        return true;
    }

}
