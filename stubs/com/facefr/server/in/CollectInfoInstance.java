// Stand-in for the FaceFR liveness SDK (com.facefr, a vendor jar no registry serves): the one holder
// of what the face steps collected (liveness pictures and result, packaged photo data, selected photo).
package com.facefr.server.in;

import android.graphics.Bitmap;

import java.util.List;

public class CollectInfoInstance {

    private static final CollectInfoInstance INSTANCE = new CollectInfoInstance();

    private List<Bitmap> bodyBmps;
    private boolean bodySuccess;
    private boolean isgetData;
    private String strPhotoBase64;
    private byte[] selBuffer;

    public static CollectInfoInstance getInstance() {
        return INSTANCE;
    }

    public void setBodyBmps(List<Bitmap> bodyBmps) {
        this.bodyBmps = bodyBmps;
    }

    public void setBodySuccess(boolean bodySuccess) {
        this.bodySuccess = bodySuccess;
    }

    public void setIsgetData(boolean isgetData) {
        this.isgetData = isgetData;
    }

    public void setStrPhotoBase64(String strPhotoBase64) {
        this.strPhotoBase64 = strPhotoBase64;
    }

    public String getStrPhotoBase64() {
        return strPhotoBase64;
    }

    public void setSelBuffer(byte[] selBuffer) {
        this.selBuffer = selBuffer;
    }
}
