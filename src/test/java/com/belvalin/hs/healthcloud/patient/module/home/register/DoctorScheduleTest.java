/*
 * Checks the doctor's schedule page before it opens a confirmation: a missing doctor, a full slot
 * and a user without a mobile. openSchedule launches the page with order_type 1 and fixed
 * department and hospital codes. For a non-null id, it waits until the slot list shows three rows.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.mine.BindMobileActivity;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The checks of the doctor's schedule page before it opens the confirmation. */
public class DoctorScheduleTest extends RegisterScreens {

    private static DoctorScheduleActivity openSchedule(String doctorId) {
        DoctorScheduleActivity schedule = launch(DoctorScheduleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorScheduleActivity.class)
                        .putExtra("doctor_id_flag", doctorId).putExtra("order_type", 1)
                        .putExtra("hos_dept_code", "d10").putExtra("hos_org_code", "h100"));
        // With a null id the page finishes at once, so there are no slots to wait for.
        if (doctorId != null) {
            waitUntil("the slots", () -> rows(schedule, R.id.doctor_detail_container) == 3);
        }
        return schedule;
    }

    @Test
    public void missingDoctorClosesThePage() {
        DoctorScheduleActivity schedule = openSchedule(null);
        assertEquals("该医生不存在！", latestToast());
        assertTrue(schedule.isFinishing());
    }

    @Test
    public void fullSlotIsRefused() {
        DoctorScheduleActivity schedule = openSchedule("doc1");
        // The slot in row 2 is full: it gives only a toast, and no activity is started.
        clickInRow(schedule, R.id.doctor_detail_container, 2, R.id.register_schedule_action);
        assertEquals("该时段医生预约已满", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void userWithoutMobileIsAskedToBindOne() {
        User user = login();
        // The stored user gets an empty mobile, and the current user is reset so that the page
        // reads the changed record rather than the one loaded at login.
        user.mobile = "";
        new UserStore().saveUser(user);
        UserManager.getInstance().resetCurrentUser();
        DoctorScheduleActivity schedule = openSchedule("doc1");
        // Row 1 is an open slot. Without a mobile, it brings up the bind dialog instead of the
        // confirmation.
        clickInRow(schedule, R.id.doctor_detail_container, 1, R.id.register_schedule_action);
        assertTrue(textsIn(dialog().getWindow().getDecorView()).contains("欲享受预约挂号服务请先绑定手机号"));
        tap(dialog().getWindow().getDecorView(), "去绑定");
        // 去绑定 in that dialog starts BindMobileActivity.
        assertEquals(BindMobileActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
