/*
 * Ties the camera to both the preview surface and the activity life cycle. The camera opens when
 * the surface exists and the activity is resumed, and is released on pause or when the surface
 * goes away. While previewing, onPreviewFrame keeps the newest NV21 frame. takeRectPicture turns
 * that frame into a JPEG, decodes it and rotates it by the sensor orientation, then stops the
 * preview and calls the callback. startPreview resumes a stopped preview on the same camera.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.garlator.dyrz.utils.MResource;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.gCount;

import java.io.ByteArrayOutputStream;

/**
 * Camera preview of the face flow (front camera, portrait), hosted inside PictureActivity and
 * AuthActivity through a LocalActivityManager. takeRectPicture freezes the preview, keeps the
 * current frame as an upright bitmap (getCurFrame) and tells the AfterPictureInterfaceCallBack.
 * Extra SURFACE_SIZE_RATE_BFULL (default true): false shows the preview at half the screen height.
 */
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CameraPreview";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int mCameraOrientation;
    private boolean mPreviewing;
    private byte[] mLastFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private Bitmap mCurFrame;
    private AfterPictureInterfaceCallBack mAfterPictureCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "childactivity_camera_view"));
        SurfaceView surfaceView = (SurfaceView) findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
        if (!getIntent().getBooleanExtra("SURFACE_SIZE_RATE_BFULL", true)) {
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            // Half of the screen height in pixels, e.g. 960 on a 1920-pixel-high screen.
            params.height = DisplayUtil.getScreenMetrics(this).y / 2;
            surfaceView.setLayoutParams(params);
        }
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first open happens in surfaceCreated; here the camera is reopened after a pause only
        // when the surface still exists.
        if (mHolder != null && mCamera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        releaseCamera();
    }

    private void openCamera() {
        try {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Picks the first front camera; with none, camera 0 is used.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            Camera.getCameraInfo(cameraId, info);
            mCameraOrientation = info.orientation;
            mCamera = Camera.open(cameraId);
            // Front previews are mirrored, so the sensor angle is turned the other way:
            // orientation 270 gives (360 - 270) % 360 = 90, and orientation 0 gives 0. Portrait
            // display is assumed; the screen rotation is not read.
            int display = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation % 360) % 360 : info.orientation;
            mCamera.setDisplayOrientation(display);
            // The default preview size is kept because takeRectPicture needs the width and height
            // to read the NV21 bytes.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            mCamera.setPreviewDisplay(mHolder);
            gCount.reset();
            startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera not available: " + e);
            // Any failure while opening leaves no camera held, so a later onResume or
            // surfaceCreated can try again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        gCount.addCameraFrame(data != null, true);
        if (data != null) {
            mLastFrame = data;
        }
    }

    /** Keeps the current preview frame (upright) as the current picture and stops the preview. */
    public void takeRectPicture() {
        Bitmap frame = null;
        if (mLastFrame != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(mLastFrame, ImageFormat.NV21, mFrameWidth, mFrameHeight, null)
                    .compressToJpeg(new Rect(0, 0, mFrameWidth, mFrameHeight), 100, out);
            Bitmap raw = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            Matrix matrix = new Matrix();
            // The frame is turned by the sensor orientation, e.g. a 640x480 frame with orientation
            // 270 becomes 480x640.
            matrix.postRotate(mCameraOrientation);
            frame = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
        }
        // The camera stays open; with mPreviewing false, startPreview can restart the preview.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
        mPreviewing = false;
        // Null when no frame has arrived yet; the callback is still told.
        mCurFrame = frame;
        if (mAfterPictureCallback != null) {
            mAfterPictureCallback.AfterTakePicture();
        }
    }

    public Bitmap getCurFrame() {
        return mCurFrame;
    }

    /**
     * Replaces the stored picture; null clears it.
     */
    public void setmCurFrame(Bitmap frame) {
        mCurFrame = frame;
    }

    public AfterPictureInterfaceCallBack getAfterPictureCallback() {
        return mAfterPictureCallback;
    }

    public void setAfterPictureCallback(AfterPictureInterfaceCallBack callback) {
        mAfterPictureCallback = callback;
    }
}
