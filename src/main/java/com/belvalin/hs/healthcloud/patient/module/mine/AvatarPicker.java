/*
 * Lets the user pick one photo for their avatar and pushes it to the server in two steps. onClick
 * configures the shared PhotoPicker and starts it. The hosting activity must forward its
 * onActivityResult here so the picker can hand back the chosen photo. The photo's thumbnail is
 * uploaded through QiniuUploader and the returned URL goes to UserManager.updateAvatar. Only after
 * that update succeeds are the view refreshed, the cached user changed and a UserUpdateEvent
 * posted.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.app.Activity;
import android.content.Intent;

import com.tencent.stat.StatService;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.UiUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.QiniuUploader;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.entity.event.UserUpdateEvent;

import java.util.List;

import de.greenrobot.event.EventBus;

public class AvatarPicker {

    private PhotoPicker photoPicker;
    private Activity activity;
    private CircleImageView avatarView;

    public AvatarPicker(Activity activity, CircleImageView avatarView) {
        this.activity = activity;
        // One picker is created per AvatarPicker and reused for every click and result.
        photoPicker = new PhotoPicker(activity);
        this.avatarView = avatarView;
    }

    public void onActivityResult(int reqCode, int resCode, Intent data) {
        photoPicker.handleResult(reqCode, resCode, data, new PhotoPickCallbacks.PhotoPickCallback() {
            @Override
            public void onPicked(List<PhotoModel> imagePaths) {
                QiniuUploader uploader = new QiniuUploader(activity);
                // Only the first picked entry is read, which matches the single-photo limit set in
                // onClick.
                uploader.uploadImageAndGetUrl(imagePaths.get(0).getThumbPath(), new RequestCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UiUtils.showToast(activity, "头像上传中");
                    }
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // A null URL means no avatar update is sent, so the screen and cached user
                        // keep the old avatar.
                        if (response != null) {
                            UserManager.getInstance().updateAvatar(response, new RequestCallback<User>() {
                                @Override
                                public void onSuccess(User result) {
                                    super.onSuccess(result);
                                    // The view and the cached user get the local thumbnail path,
                                    // not the uploaded URL, so the new image shows without a
                                    // download; the default user icon is passed for when loading
                                    // fails.
                                    new ImageLoader(activity).load(avatarView, imagePaths.get(0).getThumbPath(), R.mipmap.ic_user_default);
                                    UserManager.getInstance().getCurrentUser().avatar = imagePaths.get(0).getThumbPath();
                                    EventBus.getDefault().post(new UserUpdateEvent());
                                }
                            });
                        }
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // This dismisses a loading dialog, while onStart itself only shows a
                        // toast.
                        UiUtils.dismissLoadingDialog(activity);
                    }
                });
            }
        });
    }

    public void onClick() {
        StatService.trackCustomKVEvent(activity, "JkyMyHeadPortrait", null);
        // The limits are set again before every start: one photo, camera allowed, cropped to 500
        // by 500.
        photoPicker.setMaxCount(1);
        photoPicker.setShowCamera(true);
        photoPicker.setCropSize(500, 500);
        photoPicker.start();
    }
}
