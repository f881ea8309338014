// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves): a face photo
// capture.
package com.facefr.server.out;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

public interface ManagerBaseInterface {

    void setOutCallBack(ServeOutCallBack callBack);

    void show(LinearLayout parent);

    void setBtn(boolean showButton);

    void pause();

    Bitmap getFacePhoto();
}
