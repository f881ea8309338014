/*
 * Collects up to 10 photos and places a pension service order through a chain of requests. The
 * photos' thumbnail files go to QiniuUploader, and the URLs it returns are sent with the current
 * user's uid through uploadEntity. The reply's "response" string is stored in uploadedUrl, and
 * submitOrder then calls buyService with it plus the service, address, time and period read from
 * the intent. A successful order opens the success screen and finishes this one with RESULT_OK.
 * The canLeave flag disables the submit button, the title bar's back control and the back key
 * while the chain runs.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.BaseActivity;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.MedicalServiceApi;
import com.belvalin.hs.healthcloud.patient.api.PensionServiceApi;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.PensionUploadEntity;
import com.belvalin.hs.healthcloud.patient.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class PensionServiceUploadActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameView;
    // 图片控件 、选取图片list、adapter
    private ExpandGridView photoGrid;
    /**
     * The same list instance is handed to photoAdapter; after each change it is passed again
     * through setPhotos so the grid redraws.
     */
    private List<PhotoModel> selectedPhotos = new ArrayList<>();
    private PensionPhotoAdapter photoAdapter;
    private PhotoPicker photoPicker;
    private TextView submitButton;// 提交按钮

    /**
     * False while an upload or order is in flight. Its value is mirrored into the submit button
     * and the title bar's left control.
     */
    private boolean canLeave = true;
    private int uploadCount;
    /**
     * Set from the upload reply and cleared in submitOrder's onFinish, so each order uses the
     * value from its own upload.
     */
    public String uploadedUrl;

    private String serviceId;
    private String addressId;
    private String serviceTime;
    private String period;// AM/PM
    private String memo;


    /**
     * Picked photos are unchecked and appended, so successive picks accumulate. The 10-photo limit
     * is enforced earlier through setMaxCount in openPhotoPicker. A null list changes nothing.
     */
    private void addPhotos(List<PhotoModel> photos) {
        if (photos != null) {
            for (PhotoModel photo : photos) {
                photo.setChecked(false);
            }

            selectedPhotos.addAll(photos);
            photoAdapter.setPhotos(selectedPhotos);
        }
    }

    // 上传图片
    private void uploadImages(List<String> paths) {
        // First stage, the file upload. Its onStart shows the loading dialog that the second
        // stage's onFinish dismisses.
        new QiniuUploader(this).uploadImages(paths, new RequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceUploadActivity.this);
            }

            @Override
            public void onError(Exception error) {
                super.onError(error);
                // An upload failure unlocks the screen so the user can retry or leave.
                UiUtils.dismissLoadingDialog(PensionServiceUploadActivity.this);
                canLeave = true;
                submitButton.setEnabled(canLeave);
                titleBar.setLeftVisible(canLeave);
            }


            @Override
            public void onSuccess(List<String> data) {
                super.onSuccess(data);
                // Only a non-empty URL list moves on to the server call.
                if (data != null && data.size() > 0) {
                    LogUtils.log(data.toString());
                    // 向服务器上传图片网站
                    PensionServiceApi.getInstance().uploadEntity(new PensionUploadEntity(UserManager.getInstance().getCurrentUser().uid, data), new RequestCallback<JSONObject>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            UiUtils.showLoadingDialog(PensionServiceUploadActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            UiUtils.dismissLoadingDialog(PensionServiceUploadActivity.this);
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            super.onSuccess(data);
                            if (data != null) {
                                // The reply's "response" field is passed to buyService as the
                                // photo reference for the order.
                                uploadedUrl = data.getString("response");
                                submitOrder();
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            super.onError(error);
                            canLeave = true;
                            submitButton.setEnabled(canLeave);
                            titleBar.setLeftVisible(canLeave);
                        }
                    });

                }
            }

        });

    }

    // 提交订单
    private void submitOrder() {
        // Third stage. The raw RequestCallback exposes a succeeded flag from its base class, which
        // onFinish checks instead of overriding onSuccess.
        new MedicalServiceApi().buyService(serviceId, addressId, serviceTime, period, uploadedUrl, new RequestCallback() {
            @Override
            public void onStart() {
                super.onStart();
                UiUtils.showLoadingDialog(PensionServiceUploadActivity.this);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared whether or not the order went through; pressing submit again re-uploads
                // the photos to get a new value.
                uploadedUrl = null;
                UiUtils.dismissLoadingDialog(PensionServiceUploadActivity.this);
                if (succeeded) {
                    startActivity(new Intent(PensionServiceUploadActivity.this, PensionServiceOrderSuccessActivity.class));
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A failed order unlocks the screen so submit can be pressed again.
                    canLeave = true;
                    submitButton.setEnabled(canLeave);
                    titleBar.setLeftVisible(canLeave);
                }
            }

            @Override
            public boolean shouldShowError() {
                return false;
            }
        });
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_pension_upload);
        nameView = (TextView) findViewById(R.id.tv_name);
        photoGrid = (ExpandGridView) findViewById(R.id.gv_photos);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("上传照片");
        photoPicker = new PhotoPicker(this);
        // The adapter shares selectedPhotos, so the deletions below act on the same list it shows.
        photoAdapter = new PensionPhotoAdapter(this, selectedPhotos);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.setOnDeleteListener(new PensionPhotoAdapter.OnPhotoDeleteListener() {

            @Override
            public void onPhotoDelete(int position) {
                if (selectedPhotos != null) {
                    // Removes by adapter position, then re-sets the list so the grid reflects the
                    // shift.
                    selectedPhotos.remove(position);
                    photoAdapter.setPhotos(selectedPhotos);
                }
            }
        });
        // Order details come from the launching intent under these keys and are read only later,
        // by submitOrder.
        serviceTime = getIntent().getStringExtra("time");
        period = getIntent().getStringExtra("ampm");
        serviceId = getIntent().getStringExtra("serviceId");
        addressId = getIntent().getStringExtra("addressId");
        memo = getIntent().getStringExtra("memo");

        // The memo text, when present, is shown in the name field.
        if (!TextUtils.isEmpty(memo)) {
            nameView.setText(memo + "");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for the photo picker's request code are handled; cancelled picks
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            photoPicker.handleResult(requestCode, resultCode, data, new PhotoPickCallbacks.PhotoPickCallback() {

                @Override
                public void onPicked(List<PhotoModel> data) {
                    addPhotos(data);
                }
            });
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                uploadCount = 0;
                List<String> paths = new ArrayList<>();
                if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                    for (PhotoModel photo : selectedPhotos) {
                        // Uploads each photo's thumbnail path, not its original path.
                        paths.add(photo.getThumbPath());
                    }
                    // Locks the screen before the first request starts. The failure callbacks of
                    // the file upload, the uploadEntity call and the order unlock it.
                    canLeave = false;
                    submitButton.setEnabled(canLeave);
                    titleBar.setLeftVisible(canLeave);
                    uploadImages(paths);
                } else {
                    // With no photos, nothing is sent and the screen stays unlocked.
                    UiUtils.showToast(this, "请上传图片");
                }


                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While locked, the back key is not passed to the superclass and false is returned.
            return canLeave ? super.onKeyDown(keyCode, event) : canLeave;
        }
        return super.onKeyDown(keyCode, event);
    }


    // 打开图片选择器
    public void openPhotoPicker() {
        // Caps the total at 10. With 7 already selected the picker is limited to 3 more; at 10 or
        // more it is not opened.
        if (selectedPhotos.size() >= 10) {
            UiUtils.showToast(PensionServiceUploadActivity.this, "最多上传10张图片");
        } else {
            photoPicker.setMaxCount(10 - selectedPhotos.size());
            photoPicker.open();
        }
    }
}
