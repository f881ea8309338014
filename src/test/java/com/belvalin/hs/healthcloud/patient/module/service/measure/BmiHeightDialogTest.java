/*
 * Opens the dialog that DialogBackGroundActivity shows for a weighing, types a height above the
 * range and checks the corrected value both in the field and in the upload form.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.DialogBackGroundActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The height asked for a weighing from the scale (reached in BluetoothMeasureTest) keeps to 50-250 cm. */
public class BmiHeightDialogTest extends AppTest {

    @Test
    public void aHeightOutside50To250IsBroughtIntoRange() {
        login();
        DetectionEntity weighing = new DetectionEntity();
        weighing.setWeightValue("65.0");
        weighing.setDetectionTime("2026-12-15 07:00:00");
        // The weighing arrives as the "DetectionEntity" extra with only a weight and a time set,
        // so the height comes from the dialog.
        launch(DialogBackGroundActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DialogBackGroundActivity.class).putExtra("DetectionEntity", weighing));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // enter presses Done and idles the main looper, so the 300 has already been corrected to
        // 250 by the time the next line reads the field.
        MeasureViews.enter(dialog, 0, "300");
        assertEquals("250", MeasureViews.numberFields(dialog).get(0).getText().toString());
        tap(dialog, "保存");
        // The form sends the same corrected height, written with one decimal.
        assertEquals("250.0", MeasureViews.form(awaitRequest("/api/measure/upload/0")).get("height"));
    }
}
