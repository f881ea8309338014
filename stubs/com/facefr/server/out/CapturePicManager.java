// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves).
// There is no camera here: the capture shows nothing, never notices a face and so never calls
// BestFaceNoticed; it has no photo. The user leaves with the back key.
package com.facefr.server.out;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

public class CapturePicManager implements ManagerBaseInterface {

    public CapturePicManager(Activity activity) {
    }

    @Override
    public void setOutCallBack(ServeOutCallBack callBack) {
    }

    @Override
    public void show(LinearLayout parent) {
    }

    @Override
    public void setBtn(boolean showButton) {
    }

    @Override
    public void pause() {
    }

    @Override
    public Bitmap getFacePhoto() {
        return null;
    }
}
