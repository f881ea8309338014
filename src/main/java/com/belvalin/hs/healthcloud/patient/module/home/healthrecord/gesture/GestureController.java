package com.belvalin.hs.healthcloud.patient.module.home.healthrecord.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * Runs one GestureLayout. In verify mode a finished drawing that differs from the saved key is
 * shown in the error colour before the listener hears of it; the drawing stays on the pad until
 * resetDelayed clears it.
 */
public class GestureController {

    private final GestureLayout gestureLayout;
    private final Handler handler = new Handler();
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            gestureLayout.reset();
        }
    };

    public GestureController(Context context, final boolean isVerify, final String savedKey,
                             final GestureLayout.GestureLayoutListener listener) {
        gestureLayout = new GestureLayout(context, new GestureLayout.GestureLayoutListener() {
            @Override
            public void onGestureStart() {
                // A new drawing replaces a pending clear of the previous one.
                handler.removeCallbacks(resetTask);
                listener.onGestureStart();
            }

            @Override
            public void onGestureComplete(String password) {
                if (isVerify && !password.equals(savedKey)) {
                    gestureLayout.setError(true);
                }
                listener.onGestureComplete(password);
            }

            @Override
            public void onGestureCancel() {
                listener.onGestureCancel();
            }
        });
    }

    /**
     * Puts the pattern pad into the given container.
     */
    public void setParentView(ViewGroup parent) {
        parent.addView(gestureLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Clears the drawing after the given delay in milliseconds (0: at once).
     */
    public void resetDelayed(long delayMillis) {
        handler.removeCallbacks(resetTask);
        if (delayMillis <= 0) {
            gestureLayout.reset();
        } else {
            handler.postDelayed(resetTask, delayMillis);
        }
    }
}
