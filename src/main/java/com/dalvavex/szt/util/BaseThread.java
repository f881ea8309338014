package com.dalvavex.szt.util;

/**
 * A worker whose run() loops until IsExit(). ThreadEnd only raises the exit flag (it does not wait
 * for the thread), so it may be called from inside run() as well as from other threads.
 */
public abstract class BaseThread extends Thread {

    private volatile boolean mExit = false;

    public void ThreadBegin() {
        mExit = false;
        start();
    }

    public void ThreadEnd() {
        mExit = true;
    }

    public boolean IsExit() {
        return mExit;
    }
}
