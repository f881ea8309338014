// Stand-in for the szt native face engine (InvokeSoLib, the front of a native library no registry
// serves). There is no face algorithm here: a check starts empty (Init), any frame it is shown counts
// as a good face photo, the photo it is given is kept, every action of the liveness check counts as
// seen with that photo as its frame, and the photo comes back as the best photo. It keeps no NV21
// frames.
package com.dalvavex.szt.util;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

public class InvokeSoLib {

    private static final InvokeSoLib INSTANCE = new InvokeSoLib();

    /** The frames kept once a photo is held: one for each of the three actions of the check. */
    private static final int ACTION_FRAMES = 3;

    private byte[] photo;

    public static InvokeSoLib getInstance() {
        return INSTANCE;
    }

    public boolean Init() {
        photo = null;
        return true;
    }

    /** 0 (a good face photo) for any frame, 5 (no face) when there is none. */
    public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
        return gray == null ? 5 : 0;
    }

    public void getDataBuffer(OFDataParam param) {
        param.DataBuf = photo;
    }

    public void getPhotoNV21Buffer(int idx, NV21PhotoBufParam param) {
    }

    public void setPhotoJpgBuffer(int idx, byte[] jpg) {
    }

    public void setSelfPhotoJpgBuffer(byte[] jpg) {
        photo = jpg;
    }

    public int getOFPhotoNum() {
        return photo == null ? 0 : ACTION_FRAMES;
    }
}
