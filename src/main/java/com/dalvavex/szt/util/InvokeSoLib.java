package com.dalvavex.szt.util;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

/**
 * Front of the native face engine (photo check, liveness frames, best photo). The engine's native
 * library is not part of this build, so getInstance() returns null and every caller skips the
 * engine steps: the self photo is not accepted by the check and no best photo is produced. The
 * instance methods describe the engine's contract and answer "nothing" without it.
 */
public class InvokeSoLib {

    private InvokeSoLib() {
    }

    /** The engine, or null when its native library is not available (always, in this build). */
    public static InvokeSoLib getInstance() {
        return null;
    }

    public boolean Init() {
        return false;
    }

    /**
     * Checks a gray self photo: 0 OK, 1 face size, 2 pose, 3 position, 4 several faces, 5 no face,
     * negative on error.
     */
    public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
        return -1;
    }

    /** Fills DataBuf with the best photo (JPEG); leaves it null when there is none. */
    public void getDataBuffer(OFDataParam param) {
    }

    /** Fills the NV21 frame idx; leaves FeatureBuf null when there is none. */
    public void getPhotoNV21Buffer(int idx, NV21PhotoBufParam param) {
    }

    public void setPhotoJpgBuffer(int idx, byte[] jpg) {
    }

    public void setSelfPhotoJpgBuffer(byte[] jpg) {
    }

    /** Number of frames the liveness check kept. */
    public int getOFPhotoNum() {
        return 0;
    }
}
