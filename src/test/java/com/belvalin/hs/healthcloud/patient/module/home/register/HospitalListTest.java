/*
 * Walks one booking from end to end against the mock backend and checks the request each screen
 * sends: hospital list row 1 → department row 0 → doctor on the by-doctor page → slot row 1 →
 * confirmation with the default patient → SMS code dialog → result page. The SMS, code-check and
 * submit answers are stubbed before submitting, since all three follow from that button. A second
 * test shows the hospital list with only a stubbed list answer and no extras.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.belvalin.hs.healthcloud.patient.R;
import org.junit.Test;

/**
 * 预约挂号 from the hospital list: hospital, department, doctor, schedule slot, patient and
 * SMS code up to the result page.
 */
public class HospitalListTest extends RegisterScreens {

    @Test
    public void bookingGoesFromHospitalToResult() {
        HospitalListActivity hospitals = launch(HospitalListActivity.class);
        waitUntil("the hospitals", () -> texts(hospitals).contains("第一人民医院"));
        // Row 1 opens hospital h100, as the department request below shows.
        clickRow(hospitals, R.id.recycler_view_hospital, 1);

        DepartmentSelectActivity departments = follow();
        waitUntil("the departments", () -> rows(departments, R.id.lv_secondclass_dept) == 2);
        // The department list is asked for with hospital h100 and parent d10.
        assertTrue(backend.last("/reservation/department/list").getPath().contains("hos_org_code=h100&parent_id=d10"));
        clickRow(departments, R.id.lv_secondclass_dept, 0);

        RegistrationDoctorListActivity doctors = follow();
        assertTrue(awaitRequest("/reservation/doctor/list").getPath().contains("hos_dept_code=d10"));
        // the by-date page may show the same doctor: tap the doctor on the by-doctor page
        View page = pageOf(doctors, DoctorListFragment.class);
        waitUntil("the doctors", () -> textsIn(page).contains("王医生"));
        tap(page, "王医生");

        DoctorScheduleActivity schedule = follow();
        // type=1 in the detail request matches the booking's order type.
        assertTrue(awaitRequest("/reservation/doctor/detail").getPath().contains("id=doc1&type=1"));
        waitUntil("the slots", () -> rows(schedule, R.id.doctor_detail_container) == 3);
        // Row 1 is an open slot. Row 2 is full, as DoctorScheduleTest shows.
        clickInRow(schedule, R.id.doctor_detail_container, 1, R.id.register_schedule_action);

        OrderedInformationActivity confirm = follow();
        waitUntil("the default patient", () -> texts(confirm).contains("张三"));
        backend.ok("/neohealthcloud-user/api/reservation/sms", "null");
        backend.ok("/neohealthcloud-user/api/reservation/sms/check", "null");
        backend.ok("/neohealthcloud-user/api/reservation/order/submit", "{\"id\":\"o9\",\"status\":\"1\"}");
        click(confirm, R.id.order_submit_btn);
        // The SMS request is a POST and is sent before the code dialog appears.
        assertEquals("POST", awaitRequest("/reservation/sms").getMethod());
        waitUntil("the code dialog", () -> dialog().findViewById(R.id.edit_verify_code) != null);
        Dialog codeDialog = dialog();
        ((EditText) codeDialog.findViewById(R.id.edit_verify_code)).setText("123456");
        // Confirming the code sends the code check first and the order submit after it.
        codeDialog.findViewById(R.id.btn_confirm_right).performClick();

        String check = awaitRequest("/reservation/sms/check").getBody().readUtf8();
        // The code check carries the user's mobile and the typed code.
        assertTrue(check, check.contains("mobile=13812345678") && check.contains("verify_code=123456"));
        String order = awaitRequest("/reservation/order/submit").getBody().readUtf8();
        // The order carries schedule s1, the default patient c1 and type 1.
        assertTrue(order, order.contains("schedule_id=s1") && order.contains("contact_id=c1") && order.contains("type=1"));
        // On success both the confirmation and the hospital list finish, and the next activity
        // started is the result page.
        waitUntil("the booking screens to close", () -> confirm.isFinishing() && hospitals.isFinishing());
        Activity result = follow();
        assertEquals(AppointmentResultActivity.class, result.getClass());
        assertTrue(texts(result).toString(), texts(result).contains("预约成功"));
    }

    @Test
    public void listWithoutExtrasIsShown() {
        // The setup clears earlier stubs before each test, so this list answer is the only one
        // set.
        backend.ok("/neohealthcloud-user/api/reservation/hospital/list", "{\"more\":false,\"content\":"
                + "[{\"id\":\"h100\",\"name\":\"第一人民医院\",\"level\":\"三级甲等\"}]}");
        HospitalListActivity hospitals = launch(HospitalListActivity.class);
        waitUntil("the hospitals", () -> texts(hospitals).contains("第一人民医院"));
    }
}
