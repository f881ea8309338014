/*
 * Offers three buttons: camera, gallery and cancel. The camera path checks the CAMERA permission,
 * requests it when needed and has the camera write into a new cache file through the FileProvider.
 * That file's path is kept in photoFile and saved in the instance state, because the activity can
 * be recreated while the camera app is in front. The gallery path copies the picked content URI
 * into a cache file so the caller also gets a readable file path. A cancelled capture or pick, a
 * denied permission or a failed copy leave the chooser open with no result set.
 */
package com.belvalin.passport.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.belvalin.passport.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take the ID photo with the camera or pick it from the gallery. Results by
 * resultCode: 300 camera (extra "url", the file path), 400 gallery (extras "mUri", the picked
 * image, and "url", a copy of it whose EXIF the caller reads). The camera writes through the
 * app's FileProvider "<package>.photopicker" (cache-path photo_pick/).
 */
public class ChoosePhotoActivity extends Activity {

    /**
     * Result codes returned to the caller, separate from the request codes below that are used
     * with startActivityForResult.
     */
    private static final int RESULT_CODE_TAKE_PHOTO = 300;
    private static final int RESULT_CODE_PICK_PHOTO = 400;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;

    /**
     * Target file of the current capture; onCreate restores it from the saved state after
     * recreation.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("sdk_activity_choose_photo", "layout", getPackageName()));
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        findViewById(id("btn_take_photo")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture starts only with CAMERA granted; otherwise the permission answer resumes
                // it in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(ChoosePhotoActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(ChoosePhotoActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        findViewById(id("btn_pick_photo")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // ACTION_PICK on the external images collection opens a gallery picker; the chosen
                // image returns as a content URI in data.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });
        findViewById(id("btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /**
     * Names files from the prefix and the current millis, e.g. idphoto_ plus the time plus .jpg,
     * under cacheDir/photo_pick to match the provider's cache-path; mkdirs does nothing when the
     * folder already exists.
     */
    private File newPhotoFile(String prefix) {
        File dir = new File(getCacheDir(), "photo_pick");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private void takePhoto() {
        photoFile = newPhotoFile("idphoto_");
        // The authority must match a provider declared for the app covering this path, or
        // getUriForFile throws IllegalArgumentException.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".photopicker", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write the image into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request does nothing, and the user stays on the chooser.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves the chooser open with no result set.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            Intent result = new Intent();
            // With EXTRA_OUTPUT the image is written to photoFile, so its path is returned instead
            // of anything in data.
            result.putExtra("url", photoFile.getAbsolutePath());
            setResult(RESULT_CODE_TAKE_PHOTO, result);
            finish();
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // A copy is made because a content URI has no file path the caller could read
            // directly.
            File copy = newPhotoFile("pick_");
            try {
                copy(uri, copy);
            } catch (IOException e) {
                Logger.logError("copy of the picked photo failed: " + e.getMessage());
                // After a failed copy the chooser stays open with no result.
                return;
            }
            Intent result = new Intent();
            result.putExtra("mUri", uri);
            result.putExtra("url", copy.getAbsolutePath());
            setResult(RESULT_CODE_PICK_PHOTO, result);
            finish();
        }
    }

    private void copy(Uri uri, File target) throws IOException {
        // Streams the content in 8 KB chunks until read returns -1.
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed in finally, even when reading or writing throws.
            in.close();
            out.close();
        }
    }
}
