package com.belvalin.hs.healthcloud.common.net;

import com.belvalin.hs.healthcloud.common.entity.PhotoModel;

import java.util.List;

/**
 * Callbacks of the photo picker.
 */
public class PhotoPickCallbacks {

    /**
     * Receives the picked photos. The picker calls onPicked, which passes them on to
     * onPhotosPicked and then onPhotoPicked, so a subclass overrides whichever one it likes.
     */
    public static class PhotoPickCallback {

        public void onPicked(List<PhotoModel> photos) {
            onPhotosPicked(photos);
        }

        public void onPhotosPicked(List<PhotoModel> photos) {
            onPhotoPicked(photos);
        }

        public void onPhotoPicked(List<PhotoModel> photos) {
        }
    }
}
