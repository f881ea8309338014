package com.belvalin.hs.healthcloud.patient.module.circle;

import static com.belvalin.hs.healthcloud.patient.testing.AppTest.findText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the circle tests add to AppTest: a signed-in user who already has a circle card (changed
 * nickname), and tapping the view, list row or dialog button that shows a text.
 */
final class CircleScreens {

    private CircleScreens() {
    }

    /** Marks the signed-in user as one whose nickname was changed, so the circle card is not offered. */
    static User withCircleCard(User user) {
        user.isChangedNickName = true;
        new UserStore().saveUser(user);
        UserManager.getInstance().resetCurrentUser();
        return user;
    }

    /** The list row (child of a RecyclerView) that shows the text. */
    static View rowOf(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no row " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void clickRow(Activity activity, String text) {
        rowOf(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }
}
