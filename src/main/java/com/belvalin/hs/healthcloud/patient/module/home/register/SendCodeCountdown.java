/*
 * Runs a single process-wide countdown that reports each second's remaining time as a two-digit
 * string and finishes through a callback. getInstance creates the instance lazily with
 * double-checked locking on a volatile field. startCountdown clears sendable, and the timer's
 * finish sets it back.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import android.os.CountDownTimer;

/**
 * 倒计时辅助
 * 
 */
class SendCodeCountdown {

    CountDownTimer countDownTimer;
    boolean sendable = true;

    private static volatile SendCodeCountdown instance;

    private SendCodeCountdown() {
    }

    public static SendCodeCountdown getInstance() {
        if (instance == null) {
            synchronized (SendCodeCountdown.class) {
                if (instance == null) {
                    instance = new SendCodeCountdown();
                }
            }
        }
        return instance;
    }

    private String twoDigits(int num) {
        // Pads single digits, e.g. 7 gives "07" while 12 stays "12".
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    public void startCountdown(int countdownInSeconds, final CountdownCallback callback) {
        sendable = false;

        int millisInFuture;

        // Zero means the default of 60 seconds, and a positive value is used as given. A negative
        // value finishes at once with no timer, which leaves sendable false.
        if(countdownInSeconds == 0) {
            millisInFuture = 60 * 1000;
        } else if(countdownInSeconds > 0) {
            millisInFuture = countdownInSeconds * 1000;
        } else {
            callback.onFinish2();
            return;
        }

        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onFinish() {
                callback.onFinish2();
                sendable = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates to whole seconds, e.g. 9500 ms left gives 9, shown as "09".
                int seconds = (int)(millisUntilFinished / 1000);
                callback.onTick2(twoDigits(seconds));
            }
        };
        countDownTimer.start();
    }

    interface CountdownCallback {
        void onTick2(String time);
        void onFinish2();
    }

}
