package com.dalvavex.szt.util;

/**
 * Frame statistics of the camera preview, shown as the frame-rate line when frame_show is on.
 */
public class gCount {

    private static long sStartTime;
    private static int sCameraFrameCount;
    private static int sProcessFrameCount;
    private static long sNullCountTime;
    private static int sDropFrameCount;
    private static long sNullSince;

    /** Starts counting anew (a camera preview starts). */
    public static synchronized void reset() {
        sStartTime = System.currentTimeMillis();
        sCameraFrameCount = 0;
        sProcessFrameCount = 0;
        sNullCountTime = 0;
        sDropFrameCount = 0;
        sNullSince = 0;
    }

    /**
     * Counts one preview callback. A frame without data adds to the time spent without frames;
     * a frame that arrives while the previous one is still held is counted as dropped.
     */
    public static synchronized void addCameraFrame(boolean hasData, boolean processed) {
        long now = System.currentTimeMillis();
        sCameraFrameCount++;
        if (!hasData) {
            if (sNullSince == 0) {
                sNullSince = now;
            }
            return;
        }
        if (sNullSince != 0) {
            sNullCountTime += now - sNullSince;
            sNullSince = 0;
        }
        if (processed) {
            sProcessFrameCount++;
        } else {
            sDropFrameCount++;
        }
    }

    /** Milliseconds since reset, 0 before the first reset. */
    public static synchronized long getTimeCount() {
        return sStartTime == 0 ? 0 : System.currentTimeMillis() - sStartTime;
    }

    public static synchronized int getCameraFrameCount() {
        return sCameraFrameCount;
    }

    public static synchronized int getProcessFrameCount() {
        return sProcessFrameCount;
    }

    public static synchronized long getNullCountTime() {
        return sNullCountTime;
    }

    public static synchronized int getDropFrameCount() {
        return sDropFrameCount;
    }
}
