// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves).
// There is no camera here: once shown, the capture notices a face in a plain placeholder frame (a
// small gray picture, drawn in code) and calls BestFaceNoticed; that frame is its face photo.
package com.facefr.server.out;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class CapturePicManager implements ManagerBaseInterface {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServeOutCallBack callBack;
    private final Runnable notice = new Runnable() {
        @Override
        public void run() {
            if (callBack != null) {
                callBack.BestFaceNoticed(1);
            }
        }
    };

    public CapturePicManager(Activity activity) {
    }

    /** The placeholder frame the stand-ins pass on in place of a camera frame. */
    static Bitmap placeholderFrame() {
        Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        return frame;
    }

    @Override
    public void setOutCallBack(ServeOutCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void show(LinearLayout parent) {
        handler.post(notice);
    }

    @Override
    public void setBtn(boolean showButton) {
    }

    @Override
    public void pause() {
        handler.removeCallbacks(notice);
    }

    @Override
    public Bitmap getFacePhoto() {
        return placeholderFrame();
    }
}
