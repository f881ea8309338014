// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves).
// There is no camera or liveness algorithm here: the check shows nothing, never finishes and so never
// calls detectionOk; it has no pictures and no packaged data. The user leaves with the back key.
package com.facefr.server.out;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BodyCheckManager implements BodyCheckBaseInterface {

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
    }

    @Override
    public void show(LinearLayout parent) {
    }

    @Override
    public void pause() {
    }

    @Override
    public List<Bitmap> getBmpList() {
        return new ArrayList<Bitmap>();
    }

    @Override
    public String getPackagedData() {
        return null;
    }
}
