/*
 * Opens the doctor list for department d10 of hospital h100 through its intent extras and switches
 * to the by-date tab. It then checks that choosing a doctor whose slots are full only shows a
 * toast. The schedule request must carry the department code and the date, and the list must show
 * two rows. The second row is the full doctor, and tapping it must start no activity.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The doctors of a department by date (按日期预约): the full-slot check. */
public class RegistrationDoctorListTest extends RegisterScreens {

    @Test
    public void fullDoctorOfTheDayIsRefused() {
        RegistrationDoctorListActivity doctors = launch(RegistrationDoctorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationDoctorListActivity.class)
                        .putExtra("hos_dept_code", "d10").putExtra("hos_org_code", "h100")
                        .putExtra("hos_dept_name", "内科"));
        tap(doctors, "按日期预约");
        // The department comes from the hos_dept_code extra, and the date must follow it in the
        // query.
        assertTrue(awaitRequest("/reservation/schedule/doctors").getPath()
                .contains("hos_dept_code=d10&schedule_date=2026-12-20"));
        View page = pageOf(doctors, DoctorByDateFragment.class);
        waitUntil("the doctors of the day", () -> showAllRows(page, R.id.recycler_view).getChildCount() == 2);
        row(page, R.id.recycler_view, 1).performClick();
        // Runs the main-looper work queued by the click, so its toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该时段医生预约已满", latestToast());
        // No intent may be queued, because the refusal must keep the user on this list.
        assertNull(nextIntent());
    }
}
