// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves).
// There is no camera or liveness algorithm here: once shown, the check passes at once with the
// placeholder frame of CapturePicManager as its one picture, and its packaged data is that frame as
// JPEG in Base64.
package com.facefr.server.out;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.LinearLayout;

import com.x.util.BmpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BodyCheckManager implements BodyCheckBaseInterface {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bitmap frame = CapturePicManager.placeholderFrame();
    private BodyServerOutCallBack callBack;
    private final Runnable pass = new Runnable() {
        @Override
        public void run() {
            if (callBack != null) {
                callBack.detectionOk(true);
            }
        }
    };

    public BodyCheckManager(Activity activity) {
    }

    @Override
    public void setPictureNum(int pictureNum) {
    }

    @Override
    public void setActType(int actType) {
    }

    @Override
    public void setActCount(int actCount) {
    }

    @Override
    public void setActDifficult(int actDifficult) {
    }

    @Override
    public void isOpenTick(boolean openTick) {
    }

    @Override
    public void setOutCallBack(BodyServerOutCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void show(LinearLayout parent) {
        handler.post(pass);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(pass);
    }

    @Override
    public List<Bitmap> getBmpList() {
        return new ArrayList<Bitmap>(Collections.singletonList(frame));
    }

    @Override
    public String getPackagedData() {
        return Base64.encodeToString(BmpUtil.Bitmap2Bytes(frame), Base64.NO_WRAP);
    }
}
