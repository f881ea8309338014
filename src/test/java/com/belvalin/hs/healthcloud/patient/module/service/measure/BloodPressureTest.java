/*
 * Checks manual blood pressure entry. Values typed into three fields are uploaded as a form with
 * the user's id, the chosen period and the manual way, and the result screen shows them. A pair
 * whose gap is too small, and an edited record without a date, are refused before any request. A
 * picked date in the future is replaced by today.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Recording a blood pressure by hand, and the checks of its screen. */
public class BloodPressureTest extends AppTest {

    /**
     * Today's date in the screen's pattern, computed once when the class loads. Both the screen's
     * date label and the upload time are compared with it.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void signIn() {
        login();
    }

    @Test
    public void enteredPressureIsUploadedAndRated() {
        // The upload answers with a record id, so the flow can move on to the result screen.
        backend.ok("/neohealthcloud-user/api/measure/upload/2", "{\"id\":\"88121\"}");
        MeasureHomeActivity home = launch(MeasureHomeActivity.class);
        click(home, R.id.mearsure_xy_ll);
        BloodPressureActivity screen = follow();
        assertTrue(texts(screen).contains(TODAY));
        // Fields are addressed by their order on screen, where diastolic comes first.
        MeasureViews.enter(screen, 0, "95");   // diastolic
        MeasureViews.enter(screen, 1, "150");  // systolic
        MeasureViews.enter(screen, 2, "72");   // pulse
        tap(screen, "睡前");
        tap(screen, "提交");

        Map<String, String> form = MeasureViews.form(awaitRequest("/api/measure/upload/2"));
        assertEquals("150", form.get("systolic"));
        assertEquals("95", form.get("diastolic"));
        assertEquals("72", form.get("pulse"));
        // Tapping 睡前 is sent as testPeriod 1. measureWay is 1 for hand entry, whereas the
        // Bluetooth meter test expects 3.
        assertEquals("1", form.get("testPeriod"));
        assertEquals("10001", form.get("registerId"));
        assertEquals("1", form.get("measureWay"));
        // Only the date part is fixed; the time after the space depends on the clock.
        assertTrue(form.get("testTime"), form.get("testTime").startsWith(TODAY + " "));

        waitUntil("the result screen", screen::isFinishing);
        MeasureBPResultActivity result = follow();
        // The result shows systolic before diastolic, the reverse of the entry order.
        assertTrue(texts(result).toString(), texts(result).contains("150/95mmHg"));
        assertTrue(texts(result).contains("72次/分"));
    }

    @Test
    public void diastolicWithin20OfSystolicIsRejected() {
        BloodPressureActivity screen = launch(BloodPressureActivity.class);
        // 100 − 80 = 20, so a gap of exactly 20 is already refused.
        MeasureViews.enter(screen, 0, "80");
        MeasureViews.enter(screen, 1, "100");
        tap(screen, "提交");
        assertEquals(screen.getString(R.string.measure_bp_error), latestToast());
        settle();
        assertNull(backend.last("/api/measure/upload/2"));
    }

    @Test
    public void aRecordWithoutDateIsNotSubmitted() {
        // An existing record opened for editing, with an empty time.
        MeasureHistoryEntity.History record = new MeasureHistoryEntity.History();
        record.id = "2101";
        record.systolic = "128";
        record.diastolic = "82";
        record.pulse = "72";
        record.time = "";
        BloodPressureActivity screen = launch(BloodPressureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class).putExtra("history", record));
        tap(screen, "提交");
        assertEquals(screen.getString(R.string.measure_date_error), latestToast());
        settle();
        // Edits use the modify path, which must receive nothing.
        assertNull(backend.last("/api/measure/modify/2"));
    }

    @Test
    public void aFutureDateBecomesToday() {
        BloodPressureActivity screen = launch(BloodPressureActivity.class);
        // Three days ahead: 3 × 24 × 3600 × 1000 = 259,200,000 ms after now.
        screen.onDateSelected(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        assertTrue(texts(screen).contains(TODAY));
    }
}
