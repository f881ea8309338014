package com.belvalin.hs.healthcloud.common.util;

import android.Manifest;

import com.belvalin.hs.healthcloud.common.R;

/**
 * Runtime permissions the app asks for, each with the text that explains why it is needed.
 */
public enum Permission {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_rationale_location),
    CAMERA(Manifest.permission.CAMERA, R.string.permission_rationale_camera),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, R.string.permission_rationale_record_audio),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_rationale_storage);

    final String permission;
    final int rationaleRes;

    Permission(String permission, int rationaleRes) {
        this.permission = permission;
        this.rationaleRes = rationaleRes;
    }
}
