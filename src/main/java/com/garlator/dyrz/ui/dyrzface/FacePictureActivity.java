/*
 * Captures a face photo from the camera before the liveness step. A CapturePicManager shows its
 * preview in view_picture_parent and reports through BestFaceNoticed. That callback stores the
 * best photo as bytes in the CollectInfoInstance singleton and opens FaceAuthActivity. The
 * callback is registered once in onCreate, while the preview is shown again on each resume and
 * paused on each pause. Registration with ActivityManager follows the same pattern as the liveness
 * screen: put in onCreate, closed only when finishing.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garlator.dyrz.R;
import com.garlator.dyrz.utils.ActivityManager;
import com.facefr.activity.FaceBaseActivity;
import com.facefr.server.in.CollectInfoInstance;
import com.facefr.server.out.CapturePicManager;
import com.facefr.server.out.ManagerBaseInterface;
import com.facefr.server.out.ServeOutCallBack;
import com.x.util.BmpUtil;

/**
 * 摄像头照片获取
 */
public class FacePictureActivity extends FaceBaseActivity implements
        ServeOutCallBack {
    private ManagerBaseInterface mManager;
    /**
     * Holds the photo only while it is being converted; it is recycled and cleared within the same
     * callback.
     */
    private Bitmap mBestBmp;

    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_picture);
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mManager = new CapturePicManager(this);
        mManager.setOutCallBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.pause();
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout preview = (LinearLayout) findViewById(R.id.view_picture_parent);
        mManager.show(preview);
        mManager.setBtn(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void BestFaceNoticed(int bestFaceCount) {
        // When no photo is available, the buffer in CollectInfoInstance keeps whatever it held
        // before, but navigation to FaceAuthActivity still happens.
        mBestBmp = mManager.getFacePhoto();
        if (mBestBmp != null) {
            byte[] buffer = BmpUtil.Bitmap2Bytes(mBestBmp);
            if(CollectInfoInstance.getInstance() != null){
                CollectInfoInstance.getInstance().setSelBuffer(buffer);
            }
            // Recycling comes after Bitmap2Bytes, so buffer already holds the encoded image; the
            // bitmap's memory is then released at once instead of waiting for garbage collection.
            if (!mBestBmp.isRecycled()) {
                mBestBmp.recycle();
                mBestBmp = null;
            }
        }
        Intent intent = new Intent(FacePictureActivity.this, FaceAuthActivity.class);
        Bundle bundle = new Bundle();
        // The name and idCard extras are forwarded unchanged; as in FaceAuthActivity, getExtras
        // must be non-null.
        bundle.putString("name", getIntent().getExtras().getString("name"));
        bundle.putString("idCard",getIntent().getExtras().getString("idCard"));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
