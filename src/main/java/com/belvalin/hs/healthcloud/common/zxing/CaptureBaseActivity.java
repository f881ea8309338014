/*
 * Runs a barcode and QR scanner screen on top of the Android camera. initData builds a preview
 * surface with a viewfinder overlay. The camera opens only once the surface exists and the camera
 * permission is granted, whichever of surfaceCreated, onResume or the permission reply comes last.
 * Frames are requested one at a time on the main thread and decoded on a separate handler thread,
 * first as delivered and then turned a quarter turn. Each failed frame requests the next one, and
 * a success goes to handleResult on the main thread. The decoding flag, set by startCamera and
 * cleared by stopCamera or by the first result, stops late results from being delivered twice or
 * after the camera is closed.
 */
package com.belvalin.hs.healthcloud.common.zxing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner screen: shows the camera preview with a viewfinder and decodes preview frames with
 * zxing until a barcode or QR code is found, then calls handleResult on the main thread. Decoding
 * starts again whenever the screen comes back to the front.
 */
public abstract class CaptureBaseActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Lets onRequestPermissionsResult tell the camera permission reply apart from other requests.
     */
    private static final int REQUEST_CAMERA = 0x51;

    protected InactivityTimer inactivityTimer;
    private SurfaceView surfaceView;
    /**
     * True only between surfaceCreated and surfaceDestroyed; the preview can attach to the holder
     * only then, so onResume and the permission reply check it before opening the camera.
     */
    private boolean surfaceReady;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Camera calls, the auto-focus loop, frame requests and result delivery all run on the main
     * looper; the decode thread only posts back here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only on the decode thread, one frame at a time, because the next frame is requested
     * only after the previous one has failed.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding;

    /**
     * Reposts itself every 2000 ms while a camera is open; stopCamera removes it, and it also ends
     * by itself once camera is null.
     */
    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                try {
                    // The focus outcome is ignored; focus is simply triggered again on the next
                    // round.
                    camera.autoFocus(null);
                } catch (RuntimeException e) {
                    // Cameras without auto focus keep the fixed focus.
                }
                mainHandler.postDelayed(this, 2000);
            }
        }
    };

    /**
     * Called on the main thread with the decoded code and a small grey picture of it.
     */
    public abstract void handleResult(Result result, Bitmap barcode);

    @Override
    protected void initData(Bundle savedInstanceState) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time per frame, which runs on the decode thread rather than the
        // UI thread.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        inactivityTimer = new InactivityTimer();

        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(new ViewfinderView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        titleBar.setTitle("扫一扫");
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData has not built the views and timer yet, so there is nothing to start.
        if (inactivityTimer == null) {
            return;
        }
        inactivityTimer.onActivity();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The reply comes to onRequestPermissionsResult, which opens the camera if the surface
            // is ready.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (surfaceReady) {
            // If the surface is not ready yet, surfaceCreated opens the camera instead.
            startCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the screen leaves the front; onResume opens it again, which
        // also restarts decoding after a result.
        stopCamera();
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as from a cancelled request, counts as a denial and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (surfaceReady) {
                    startCamera(surfaceView.getHolder());
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Without permission, opening waits for the reply to the request made in onResume.
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The holder stops being usable after this callback, so the preview must stop now.
        stopCamera();
    }

    private void startCamera(SurfaceHolder holder) {
        // onResume, surfaceCreated and the permission reply may each call this; a second call
        // while a camera is open does nothing.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            // Turns only the on-screen preview to portrait; preview frames keep the sensor
            // orientation, which is why decodeFrame also tries a rotated copy.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Releases a camera that was opened but failed during setup.
            stopCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh thread is needed on each start because stopCamera quits the previous one.
        decodeThread = new HandlerThread("barcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        decoding = true;
        mainHandler.post(autoFocusTask);
        requestFrame();
    }

    private void stopCamera() {
        // Cleared first, so a decode that finishes after this posts a result that is dropped and
        // requests no new frame.
        decoding = false;
        mainHandler.removeCallbacks(autoFocusTask);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            // Decode jobs still waiting in the queue are discarded with the looper.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    private void requestFrame() {
        if (camera == null || !decoding) {
            return;
        }
        // One-shot callback: only one frame is in flight, so frames never pile up on the decode
        // thread faster than they can be decoded.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                // A frame can still arrive after stopCamera has run.
                if (decodeHandler == null || camera == null) {
                    return;
                }
                // The size is read here, on the main thread, so the decode thread never touches a
                // Camera that stopCamera may release meanwhile.
                final Camera.Size size = cam.getParameters().getPreviewSize();
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decodeFrame(data, size.width, size.height);
                    }
                });
            }
        });
    }

    /**
     * Decodes one NV21 frame, as delivered and turned upright (for codes held across the
     * portrait screen). Runs on the decode thread.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        Result result = null;
        // Uses the first width*height bytes, the luminance plane of the frame, with no crop.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the image a quarter turn clockwise into a height-by-width image.
                    // Example with width 4 and height 2: pixel (x 0, y 0) goes to index 0*2+2-0-1
                    // = 1, and pixel (x 0, y 1) goes to index 0.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
                // No code in this frame.
            }
        } finally {
            // decodeWithState keeps state between calls, so it is reset after every frame, whether
            // or not decoding succeeded.
            reader.reset();
        }
        if (result == null) {
            // requestFrame works on the camera owned by the main thread, so it is posted there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            });
            return;
        }
        final Result found = result;
        // Thumbnail of whichever source decoded: the rotated one when only the second attempt
        // succeeded.
        int[] pixels = source.renderThumbnail();
        final Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result is ignored if stopCamera has run meanwhile; clearing the flag ends the
                // frame loop until the next startCamera.
                if (decoding) {
                    decoding = false;
                    handleResult(found, barcode);
                }
            }
        });
    }

    /**
     * Short beep and vibration telling the user a code was read.
     */
    protected void playBeepSoundAndVibrate() {
        // Volume 80 on ToneGenerator's 0–100 scale.
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        // Released after 300 ms so that the 150 ms tone has finished first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, 300);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }

    /**
     * Closes the scanner after five minutes without a scan.
     */
    protected class InactivityTimer {

        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

        private final Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        /**
         * Restarts the countdown.
         */
        public void onActivity() {
            // Removed before being posted again, so only one finish is ever pending.
            mainHandler.removeCallbacks(finishTask);
            mainHandler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }

        void cancel() {
            mainHandler.removeCallbacks(finishTask);
        }
    }

    /**
     * Darkens the preview around a central square in which the code is to be held.
     */
    private static class ViewfinderView extends View {

        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewfinderView(Context context) {
            super(context);
            maskPaint.setColor(0x99000000);
            framePaint.setColor(Color.parseColor("#1E9CF0"));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics()));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            // Example: on a 1080 by 1920 view, side = 1080*2/3 = 720, left = 180 and top = 600.
            int side = Math.min(width, height) * 2 / 3;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            // The four mask rectangles cover the bands above, left of, right of and below the
            // square without overlapping.
            canvas.drawRect(0, 0, width, top, maskPaint);
            canvas.drawRect(0, top, left, top + side, maskPaint);
            canvas.drawRect(left + side, top, width, top + side, maskPaint);
            canvas.drawRect(0, top + side, width, height, maskPaint);
            canvas.drawRect(left, top, left + side, top + side, framePaint);
            // The text baseline sits two text heights below the bottom of the square.
            canvas.drawText("将二维码/条码放入框内，即可自动扫描", width / 2f, top + side + textPaint.getTextSize() * 2, textPaint);
        }
    }
}
