/*
 * Walks from the measure hub into the history list, switches its tabs and opens a record for
 * editing, checking each backend request the screens make and the form the edit submits. Answers
 * come from the test backend's stubs, except where a test overrides one with backend.ok.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.HistoryActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Map;
import org.junit.Test;

/** The measurement history, and editing a record from it. */
public class HistoryTest extends AppTest {

    /** The row of the list that shows the text. */
    private static View row(HistoryActivity history, String text) {
        // Climbs from the view holding the text to its nearest ancestor with a click listener,
        // since that is the view the list row answers taps on; the text view itself is returned if
        // it already has a listener.
        View view = findText(history.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aManualRecordIsEditedFromTheHistory() {
        login();
        MeasureHomeActivity home = launch(MeasureHomeActivity.class);
        click(home, R.id.measure_more_tv);
        HistoryActivity history = follow();
        // The list first loads the /3 history, so that request is awaited before any tab is
        // tapped.
        awaitRequest("/api/measure/recentHistory/3");
        settle();
        assertTrue(texts(history).toString(), texts(history).contains("5.2mmol/L"));

        tap(history, "血压");
        assertEquals("/neohealthcloud-user/api/measure/recentHistory/2?registerId=10001",
                awaitRequest("/api/measure/recentHistory/2").getPath());
        settle();
        assertTrue(texts(history).toString(), texts(history).contains("145/95mmHg"));

        row(history, "128/82mmHg").performClick();
        BloodPressureActivity edit = follow();
        assertTrue(texts(edit).toString(), texts(edit).contains("2026-12-14"));
        // The first number field holds the diastolic value, 82 of 128/82; the second, changed
        // below, holds the systolic.
        assertEquals("82", MeasureViews.numberFields(edit.getWindow().getDecorView()).get(0).getText().toString());
        MeasureViews.enter(edit, 1, "135");
        tap(edit, "提交");

        // Editing posts to modify, not upload: the form keeps the record id 2101, the edited
        // systolic and the unchanged diastolic and pulse, and leaves out testTime, while no upload
        // request is recorded.
        Map<String, String> form = MeasureViews.form(awaitRequest("/api/measure/modify/2"));
        assertEquals("2101", form.get("id"));
        assertEquals("135", form.get("systolic"));
        assertEquals("82", form.get("diastolic"));
        assertEquals("72", form.get("pulse"));
        assertFalse(form.containsKey("testTime"));
        assertNull(backend.last("/api/measure/upload/2"));
    }

    @Test
    public void bmiRecordWithADecimalHeightIsListed() {
        login();
        // Replaces the /0 history answer with one record whose height has a decimal, 170.5, which
        // the list must then show with its unit.
        backend.ok("/neohealthcloud-user/api/measure/recentHistory/0", "{\"more\":false,\"content\":[{\"date\":\"2026-12-11\","
                + "\"data\":[{\"id\":\"101\",\"bmi\":\"22.4\",\"height\":\"170.5\",\"weight\":\"65\",\"flag\":\"0\",\"measureWay\":\"1\"}]}]}");
        MeasureHomeActivity home = launch(MeasureHomeActivity.class);
        click(home, R.id.measure_more_tv);
        HistoryActivity history = follow();
        awaitRequest("/api/measure/recentHistory/3");
        settle();
        tap(history, "BMI");
        awaitRequest("/api/measure/recentHistory/0");
        settle();
        assertTrue(texts(history).toString(), texts(history).contains("170.5cm"));
    }
}
