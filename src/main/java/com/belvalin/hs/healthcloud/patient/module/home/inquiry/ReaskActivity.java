/*
 * Posts a follow-up reply to a doctor's answer on an existing consultation. The answer passed in
 * the intent supplies the avatar, name, title and latest comment shown at the top, and its id is
 * sent with the reply. The reply text must be at least 10 characters after trimming. Up to 3
 * photos can be attached through the same picker, grid and add-button logic used for new
 * questions, and voice input can append text. `submitReask` either posts directly or uploads
 * photos first. Both paths report to `submitCallback`, which on success shows a toast, broadcasts
 * `PumpSuccessEvent` and closes the screen.
 */
package com.belvalin.hs.healthcloud.patient.module.home.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ScreenUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.QuestionApi;
import com.belvalin.hs.healthcloud.patient.stat.VoiceInputHelper;
import com.belvalin.hs.healthcloud.patient.entity.InquiryDetailInfo;
import com.belvalin.hs.healthcloud.patient.entity.event.PumpSuccessEvent;
import com.belvalin.hs.healthcloud.patient.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class ReaskActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ageLayout;
    private LinearLayout voiceLayout;
    private EditText describeEdit;
    private TextView countText;
    private ImageView doctorAvatar;
    private TextView doctorNameText;
    private TextView jobText;
    private TextView agoText;
    private TextView contentText;
    private PhotoPicker photoPicker;
    private ImageView addPhotoView;
    private LinearLayout addPhotoLayout;
    private ExpandGridView photoGrid;
    private PhotoAdapter photoAdapter;
    private TextView submitButton;

    /**
     * Read from the "questionid" extra but not used by any method here; the reply is keyed by the
     * answer's id instead.
     */
    private String questionId;
    /**
     * Every photo currently attached, shared with the grid adapter and capped at 3 by `onClick`
     * and `showPhotos`.
     */
    private List<PhotoModel> photos = new ArrayList<>();
    private VoiceInputHelper voiceHelper;
    /**
     * Answer being replied to, from the "answer_info" extra. It may be null, in which case the
     * header stays empty and an empty id is submitted.
     */
    private InquiryDetailInfo.AnswerInfo answer;
    /**
     * Set on each submit tap from the trimmed input, then read by `submitReask`.
     */
    private String replyText;

    @Override
    protected void initData(Bundle savedInstanceState) {
        photoPicker = new PhotoPicker(this);
        questionId = getIntent().getStringExtra("questionid");
        answer = (InquiryDetailInfo.AnswerInfo) getIntent().getSerializableExtra("answer_info");

        fillAnswerInfo();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_reask);
        titleBar.setTitle("回复");
        submitButton = (TextView) titleBar.addAction(new TitleBar.TitleBarAction2("提交") {
            @Override
            public void onAction(View view) {
                // Trimmed before both checks, so whitespace alone counts as empty, and for example
                // "   ok   " (2 characters) fails the length check.
                replyText = describeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(replyText)) {
                    UiUtils.showToast(ReaskActivity.this, "请输入症状描述");
                } else if (replyText.length() < 10) {
                    UiUtils.showToast(ReaskActivity.this, "回复内容至少10个字");
                } else {
                    submitReask();
                }
            }
        });

        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        describeEdit = (EditText) findViewById(R.id.et_describe);
        countText = (TextView) findViewById(R.id.tv_count);
        photoGrid = (ExpandGridView) findViewById(R.id.gv_photos);
        doctorAvatar = (ImageView) findViewById(R.id.iv_head);
        doctorNameText = (TextView) findViewById(R.id.tv_doctor_name);
        jobText = (TextView) findViewById(R.id.tv_job);
        agoText = (TextView) findViewById(R.id.tv_ago);
        contentText = (TextView) findViewById(R.id.tv_content);
        addPhotoView = (ImageView) findViewById(R.id.iv_photo_add);
        addPhotoLayout = (LinearLayout) findViewById(R.id.ll_photo_add);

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
                // Shows the untrimmed character count followed by a slash.
                countText.setText(s.toString().length() + "/");
            }
        });

        // Sizes the add-photo tile so four tiles plus margins fit one row: the screen width minus
        // twice XL and three S gaps is divided by 4, then 8 dp is subtracted, and height equals
        // width.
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
            // Only newly picked photos arrive here; `showPhotos` appends them to those already
            // attached.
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
            case R.id.ll_voice:
                // The voice helper is created once on the first tap and reused afterwards.
                if (voiceHelper == null) {
                    voiceHelper = new VoiceInputHelper(this);
                    voiceHelper.setCallback(voiceCallback);
                }
                voiceHelper.startListening();
                break;
            case R.id.iv_photo_add:
                // The picker allows only the remaining slots, 3 minus the current count, and at 3
                // only a toast is shown.
                if (photos.size() < 3) {
                    photoPicker.setMaxCount(3 - photos.size());
                    photoPicker.show();
                } else {
                    UiUtils.showToast(this, "最多上传3张图片");
                }
                break;
        }
    }

    private void showPhotos(List<PhotoModel> photoList) {
        if (photoList != null) {
            for (PhotoModel model : photoList) {
                model.setChecked(false);
            }
            // Picked photos are reset to unchecked and appended to the shared list that the
            // adapter displays.
            photos.addAll(photoList);

            // The adapter is built once over `photos` itself. Its delete listener removes by
            // index, hides the grid when nothing is left, and re-shows the add button since fewer
            // than 3 remain.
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
            // The add button is hidden exactly when 3 photos are attached.
            addPhotoLayout.setVisibility(photos.size() == 3 ? View.GONE : View.VISIBLE);
        }
    }

    private void fillAnswerInfo() {
        if (answer != null) {
            new ImageLoader(this).load(doctorAvatar, answer.avatar, ImageLoader.ImageSize.SMALL, R.mipmap.ic_doctor_default, null);
            doctorNameText.setText(answer.doctorName);
            // The hint names the doctor being replied to and states the 10-character minimum that
            // the submit action enforces.
            describeEdit.setHint("你正在回复" + answer.doctorName + "医生，请输入回复内容(至少输入10个字)");
            jobText.setText(answer.title);
            if (answer.questionComment != null && !answer.questionComment.isEmpty()) {
                // Shows the date and content of the last entry in the answer's comment list; for
                // example, with 3 comments the entry at index 2 is used. An empty or null list
                // leaves both fields untouched.
                agoText.setText(answer.questionComment.get(answer.questionComment.size() - 1).date);
                contentText.setText(answer.questionComment.get(answer.questionComment.size() - 1).content);
            }
        }
    }

    private VoiceInputHelper.ResultCallback voiceCallback = new VoiceInputHelper.ResultCallback() {
        @Override
        public void onTextRecognized(String text) {
            // Recognized speech is appended to the reply text, which also refreshes the character
            // counter.
            describeEdit.append(text);
        }
    };

    private void submitReask() {
        // Without photos the reply goes straight to `replyQuestion` with a null image list.
        // Otherwise the photos' thumbnail paths are uploaded by `QiniuUploader`, which then
        // submits with the same answer id and text.
        if (photos == null || photos.isEmpty()) {
            new QuestionApi().replyQuestion(answer == null ? "" : answer.id, replyText, null, submitCallback);
        } else {
            List<String> photoList = new ArrayList<>();
            for (PhotoModel model : photos) {
                photoList.add(model.getThumbPath());
            }
            new QiniuUploader(this).uploadImagesThenSubmit(answer == null ? "" : answer.id, replyText, photoList, submitCallback);
        }
    }

    /**
     * `onStart` disables the submit button and shows a loading dialog, and `onFinish` reverses
     * both. Only an `ApiException` with code -1 adds the extra "submission failed" toast.
     */
    private RequestCallback submitCallback = new RequestCallback<String>() {
        @Override
        public void onStart() {
            super.onStart();
            if (submitButton != null) {
                submitButton.setEnabled(false);
            }
            UiUtils.showLoadingDialog(ReaskActivity.this);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            if (e instanceof ApiException && ((ApiException) e).getCode() == -1) {
                UiUtils.showToast(ReaskActivity.this, "提交失败");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
            UiUtils.dismissLoadingDialog(ReaskActivity.this);
            if (success) {
                UiUtils.showToast(ReaskActivity.this, "追问成功");
                // `MyInquiryActivity` reloads its list when it receives this event; the event is
                // posted before `finish()` closes this screen.
                de.greenrobot.event.EventBus.getDefault().post(new PumpSuccessEvent());
                finish();
            }
        }
    };

    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
