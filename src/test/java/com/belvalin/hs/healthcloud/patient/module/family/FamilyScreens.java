package com.belvalin.hs.healthcloud.patient.module.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.robolectric.shadows.ShadowDialog;

/** What the family tests add to AppTest: tapping by text and answering the app's dialogs. */
public final class FamilyScreens {

    private FamilyScreens() {
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Answers the photo picker the screen opened last with a 600x800 photo from the gallery. */
    public static void pickPhoto(Activity screen, String name) throws java.io.IOException {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(AppTest.photo(name + ".png")));
    }
}
