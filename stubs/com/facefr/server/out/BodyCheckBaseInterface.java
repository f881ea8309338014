// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves): a liveness
// check (the user performs the asked actions in front of the camera).
package com.facefr.server.out;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.List;

public interface BodyCheckBaseInterface {

    void setPictureNum(int pictureNum);

    void setActType(int actType);

    void setActCount(int actCount);

    void setActDifficult(int actDifficult);

    void isOpenTick(boolean openTick);

    void setOutCallBack(BodyServerOutCallBack callBack);

    void show(LinearLayout parent);

    void pause();

    List<Bitmap> getBmpList();

    String getPackagedData();
}
