/*
 * Keeps the gesture-lock settings per user in preferences: the saved key, an on/off switch, and
 * whether the intro was shown, each stored under a prefix joined with the current uid. A static
 * flag, held only in memory, lets the lock be skipped without changing the saved switch.
 * shouldCheckGesture combines the flag and the switch. enableGesture and disableGesture write the
 * key and switch together and clear the flag.
 */
package com.belvalin.hs.healthcloud.patient.api;

import android.content.Context;

import com.belvalin.hs.healthcloud.common.util.PreferenceUtils;

public class GestureLockManager {

    /**
     * Shared by all users and never persisted, so it starts false each time the class is loaded;
     * enableGesture and disableGesture reset it.
     */
    private static boolean gestureSkipped = false;

    public static void saveGestureKey(Context context, String key) {
        // The key is the prefix plus uid, for example uid "42" gives "gesture_key42", so each user
        // has separate settings; the uid is read at call time.
        PreferenceUtils.putString(
                context,
                "gesture_key" + UserManager.getInstance().getCurrentUser().uid,
                key);
    }

    public static void saveIntroShown(Context context, boolean shown) {
        PreferenceUtils.putBoolean(
                context,
                "has_show_introduce" + UserManager.getInstance().getCurrentUser().uid,
                shown);
    }

    public static void setGestureSkipped(boolean skipped) {
        GestureLockManager.gestureSkipped = skipped;
    }

    public static boolean shouldCheckGesture(Context context) {
        // Both must hold: a skip for this session wins over a switch that is on.
        return !gestureSkipped && isGestureSwitchOn(context);
    }

    public static void enableGesture(Context context, String key) {
        saveGestureKey(context, key);
        saveGestureSwitch(context, true);
        gestureSkipped = false;
    }

    public static void saveGestureSwitch(Context context, boolean on) {
        PreferenceUtils.putBoolean(
                context,
                "gesture_switch" + UserManager.getInstance().getCurrentUser().uid,
                on);
    }

    public static boolean isGestureSwitchOn(Context context) {
        return PreferenceUtils.getBoolean(
                context,
                "gesture_switch" + UserManager.getInstance().getCurrentUser().uid);
    }

    public static boolean isIntroShown(Context context) {
        return PreferenceUtils.getBoolean(
                context,
                "has_show_introduce" + UserManager.getInstance().getCurrentUser().uid);
    }

    public static String getGestureKey(Context context) {
        return PreferenceUtils.getString(
                context,
                "gesture_key" + UserManager.getInstance().getCurrentUser().uid);
    }

    public static void disableGesture(Context context) {
        // Overwrites the stored key instead of removing the preference entry.
        saveGestureKey(context, "");
        saveGestureSwitch(context, false);
        gestureSkipped = false;
    }
}
