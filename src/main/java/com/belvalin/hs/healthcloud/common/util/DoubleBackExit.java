package com.belvalin.hs.healthcloud.common.util;

import android.view.KeyEvent;

/**
 * "Press back again to exit": the first back press is reported, a second one within the interval
 * exits.
 */
public class DoubleBackExit {

    /**
     * onFirstBack (by default onPressOnce) on the first press, onExit on the second.
     */
    public static abstract class DoubleBackListener {

        public void onFirstBack() {
            onPressOnce();
        }

        public void onPressOnce() {
        }

        public abstract void onExit();
    }

    public static class DoubleBackExitHandler {
        private final DoubleBackListener listener;
        private final long interval;
        private long lastBackTime;

        /**
         * @param interval longest time in milliseconds between the two back presses
         */
        public DoubleBackExitHandler(DoubleBackListener listener, long interval) {
            this.listener = listener;
            this.interval = interval;
        }

        /**
         * Handles the back key and returns true for it; returns false for any other key.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (now - lastBackTime <= interval) {
                lastBackTime = 0;
                listener.onExit();
            } else {
                lastBackTime = now;
                listener.onFirstBack();
            }
            return true;
        }
    }
}
