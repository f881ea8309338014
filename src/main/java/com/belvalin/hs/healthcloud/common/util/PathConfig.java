package com.belvalin.hs.healthcloud.common.util;

import android.os.Environment;

/**
 * The app's folders on external storage (WRITE_EXTERNAL_STORAGE is requested at launch).
 */
public class PathConfig {

    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HealthCloud";
    /** Disk cache of strings (DiskStringCache). */
    public static final String CACHE_DIR = ROOT_DIR + "/cache";
    /** Saved and downloaded images (avatars to upload, share snapshots, splash ads). */
    public static final String IMAGE_DIR = ROOT_DIR + "/image";
    public static final String imageDir = IMAGE_DIR;
}
