package com.belvalin.hs.healthcloud.common.view.photopick;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.net.PhotoPickCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick photos with the system gallery (and, with setShowCamera, the camera), under
 * request code REQUEST_CODE. handleResult turns the result into JPEG files in the cache
 * (centre-cropped to the crop size when cropping is on, otherwise scaled down to fit the size)
 * and hands them over as PhotoModels.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 3001;

    private final Activity activity;
    private final Fragment fragment;
    private int maxCount = 1;
    private boolean needCrop;
    private int cropWidth = 500;
    private int cropHeight = 500;
    private int maxWidth = 1280;
    private int maxHeight = 1280;
    private boolean showCamera;
    private File cameraFile;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PhotoPicker(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Context getContext() {
        return activity != null ? activity : fragment.getActivity();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    /**
     * Size in px of the cropped photo; turns cropping on.
     */
    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        needCrop = true;
    }

    /**
     * Largest size in px of an uncropped photo.
     */
    public void setSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    private File workDir() {
        File dir = new File(getContext().getCacheDir(), "photo_pick");
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens the gallery (with the camera offered too when setShowCamera(true)).
     */
    public void open() {
        Context context = getContext();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxCount > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = gallery;
        cameraFile = null;
        if (showCamera) {
            cameraFile = new File(workDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".photopicker", cameraFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent = Intent.createChooser(gallery, null);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
        }
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public void show() {
        open();
    }

    public void start() {
        open();
    }

    /**
     * Handles the result of open(); other request codes and cancelled picks are ignored.
     */
    public void handleResult(int requestCode, int resultCode, Intent data, PhotoPickCallbacks.PhotoPickCallback callback) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraFile != null && cameraFile.length() > 0) {
            uris.add(Uri.fromFile(cameraFile));
        }
        List<PhotoModel> photos = new ArrayList<>();
        for (int i = 0; i < uris.size() && i < maxCount; i++) {
            String path = process(uris.get(i), i);
            if (path != null) {
                PhotoModel photo = new PhotoModel();
                photo.setThumbPath(path);
                photo.setChecked(true);
                photos.add(photo);
            }
        }
        if (callback != null) {
            callback.onPicked(photos);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, PhotoPickCallbacks.PhotoPickCallback callback) {
        handleResult(requestCode, resultCode, data, callback);
    }

    /**
     * Decodes the picked image, crops or scales it and saves it as a JPEG; returns its path, or
     * null when the image cannot be read.
     */
    private String process(Uri uri, int index) {
        Context context = getContext();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, uri, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int targetWidth = needCrop ? cropWidth : maxWidth;
            int targetHeight = needCrop ? cropHeight : maxHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap source = decode(context, uri, options);
            if (source == null) {
                return null;
            }
            Bitmap result = needCrop ? centerCrop(source, cropWidth, cropHeight) : fitInside(source, maxWidth, maxHeight);
            File file = new File(workDir(), "photo_" + System.currentTimeMillis() + "_" + index + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static Bitmap centerCrop(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static Bitmap fitInside(Bitmap source, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight()));
        if (scale >= 1f) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
    }
}
