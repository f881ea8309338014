package com.dalvavex.szt.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alderel.um.dao.Result;
import com.alderel.um.dao.UniTrust;

/**
 * Behaviour shared by the screens of the face flow: the screen in front is kept on, and leaving
 * the flow (Back, or a screen that cannot start) ends it with an empty result, which releases the
 * caller waiting in UniTrust.faceAuth.
 */
public class App {

    /** The flow screen in front, set while it is resumed. */
    private static Activity sCurrent;

    /** Key events the flow does not handle itself are left to the activity (false). */
    public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
        return false;
    }

    /** Back leaves the whole flow; other keys are left to the activity (false). */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sCurrent = activity;
            ExitApp();
            return true;
        }
        return false;
    }

    /**
     * enable (onResume): the screen stays on and the activity becomes the current flow screen;
     * !enable (onPause): the screen may turn off again.
     */
    public static void setLockScreenAndPattern(Activity activity, boolean enable) {
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            sCurrent = activity;
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (sCurrent == activity) {
                sCurrent = null;
            }
        }
    }

    /** Ends the flow: closes the current screen and hands an empty result to UniTrust. */
    public static void ExitApp() {
        if (sCurrent != null) {
            sCurrent.finish();
            sCurrent = null;
        }
        synchronized (UniTrust.sLock) {
            Result.setPayResult("");
            UniTrust.sLock.notify();
        }
    }
}
