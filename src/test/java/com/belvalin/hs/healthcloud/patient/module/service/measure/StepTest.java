/*
 * Launches StepActivity directly, once with a recorded history entry and once with no extras, and
 * checks the count field and the toast after the save button.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.MeasureHistoryEntity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.step.StepActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The old manual step entry (no screen opens it any more; it checks the count and sends nothing). */
public class StepTest extends AppTest {

    @Before
    public void signIn() {
        login();
    }

    @Test
    public void aRecordedCountIsShownAndAccepted() {
        MeasureHistoryEntity.History record = new MeasureHistoryEntity.History();
        record.stepCount = "6000";
        // The record travels as the "history" extra, and its stepCount fills the R.id.measure_step
        // field.
        StepActivity screen = launch(StepActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StepActivity.class).putExtra("history", record));
        assertEquals("6000", ((android.widget.EditText) screen.findViewById(R.id.measure_step)).getText().toString());
        click(screen, R.id.btn_save);
        // An accepted count raises no toast, while an empty one raises the message checked in the
        // next test.
        assertNull(latestToast());
    }

    @Test
    public void anEmptyCountIsRejected() {
        StepActivity screen = launch(StepActivity.class);
        click(screen, R.id.btn_save);
        assertEquals("请输入步数值", latestToast());
    }
}
