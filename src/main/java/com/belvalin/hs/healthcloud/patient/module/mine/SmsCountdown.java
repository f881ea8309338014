/*
 * Keeps per-action SMS resend countdowns in a process-wide singleton, so a screen that is reopened
 * mid-countdown can resume it. Each action key maps to one running timer and at most one listener.
 * The listener must be registered before startCountdown, because each timer captures
 * listeners.get(action) when it is created. Timers record their remaining time on every tick, and
 * isCounting and startCountdown read that value. release cancels the timers and drops the
 * singleton.
 */
package com.belvalin.hs.healthcloud.patient.module.mine;

import android.os.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

public class SmsCountdown {

    /**
     * Maps an action to its current timer; an entry is removed when its timer finishes.
     */
    Map<String, CodeCountDown> timers = new HashMap<String, CodeCountDown>();
    private static volatile SmsCountdown instance;
    /**
     * One listener per action; registering again replaces the earlier one, such as one left by a
     * destroyed screen.
     */
    private Map<String, CountDownListener> listeners = new HashMap<String, CountDownListener>();

    public static SmsCountdown getInstance() {
        if (instance == null) {
            synchronized (SmsCountdown.class) {
                if (instance == null) {
                    instance = new SmsCountdown();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            Map<String, CodeCountDown> timers = instance.timers;
            // The instance is cleared before cancelling, so the next getInstance builds a fresh
            // object with empty maps.
            instance = null;
            for (Map.Entry<String, CodeCountDown> entry: timers.entrySet()) {
                entry.getValue().cancel();
            }
        }
    }

    public void registerListener(String action, CountDownListener listener) {
        listeners.put(action, listener);
    }

    public boolean isCounting(String action) {
        CodeCountDown countDown = timers.get(action);
        // remainingMillis stays 0 until the first onTick, so a timer that has just started reads
        // as not counting until then.
        return countDown != null && countDown.remainingMillis > 0;
    }

    // Resumes from the remaining time of an earlier countdown, otherwise starts at 60 seconds
    public void startCountdown(final String action) {
        CodeCountDown countDown = timers.get(action);
        // A timer replaced at 42000 ms remaining restarts at 42000; a missing or finished timer
        // gives a full 60000 ms.
        long millis = (countDown == null || countDown.remainingMillis <= 0) ? 60000 : countDown.remainingMillis;
        if (countDown != null) {
            // Cancelling the old timer keeps two timers from ticking the same listener.
            countDown.cancel();
        }
        countDown = new CodeCountDown(millis, 1000, listeners.get(action)) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Removing the finished timer makes isCounting false and makes the next start use
                // the full 60 seconds.
                timers.remove(action);
            }
        };
        countDown.start();
        timers.put(action, countDown);
    }

    public interface CountDownListener {
        void onTick(long millis);
        void onFinish();
    }

    public class CodeCountDown extends CountDownTimer {

        private CountDownListener listener;
        public long remainingMillis;

        public CodeCountDown(long millisInFuture, long countDownInterval, CountDownListener listener) {
            super(millisInFuture, countDownInterval);
            this.listener = listener;
        }

        @Override
        public void onFinish() {
            remainingMillis = 0;
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            if (listener != null) {
                listener.onTick(millisUntilFinished);
            }
        }
    }
}
