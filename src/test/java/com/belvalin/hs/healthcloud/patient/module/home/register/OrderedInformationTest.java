/*
 * Checks how the confirmation page handles patients, against the mock backend. openConfirmation
 * launches it with a DoctorListVO slot (doc1, type 1, schedule s1) plus department and hospital
 * codes. The first test opens the patient list from the default patient, adds a new patient
 * through the add form, sees the list reload with one more row and picks the new patient. The
 * second test stubs an empty default patient and expects submit to be refused before any SMS
 * request.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.entity.DoctorListVO;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The confirmation page: choosing and adding patients and the check before the SMS code. */
public class OrderedInformationTest extends RegisterScreens {

    private static OrderedInformationActivity openConfirmation() {
        DoctorListVO slot = new DoctorListVO();
        slot.id = "doc1";
        slot.name = "王医生";
        slot.type = 1;
        slot.schedule_id = "s1";
        return launch(OrderedInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderedInformationActivity.class)
                        .putExtra("order_info", slot).putExtra("hos_dept_code", "d10").putExtra("hos_org_code", "h100"));
    }

    @Test
    public void patientIsAddedAndChosen() {
        OrderedInformationActivity confirm = openConfirmation();
        waitUntil("the default patient", () -> texts(confirm).contains("张三"));
        click(confirm, R.id.contact_layout);

        RegistrationContactListActivity contacts = follow();
        // The patient list receives the current patient's id, and that patient's row (row 1) shows
        // a selected check.
        assertEquals("c1", contacts.getIntent().getStringExtra("contact_id"));
        waitUntil("the patients", () -> rows(contacts, R.id.recycler_view) == 3);
        assertTrue(row(contacts.getWindow().getDecorView(), R.id.recycler_view, 1).findViewById(R.id.check).isSelected());
        // On the patient list, btn_confirm opens the add form.
        click(contacts, R.id.btn_confirm);

        RegistrationContactAddActivity add = follow();
        type(add, R.id.registration_contact_name, "王五");
        type(add, R.id.registration_contact_idCard, "31010119900303003X");
        type(add, R.id.registration_contact_phoneNO, "13700002222");
        String wangwu = "{\"id\":\"c3\",\"name\":\"王五\",\"idcard\":\"31010119900303003X\",\"mobile\":\"13700002222\"}";
        backend.ok("/neohealthcloud-user/api/reservation/contact/add", wangwu);
        // The reloaded list answer holds the new patient as a third entry, taking the list from
        // three rows to four.
        backend.ok("/neohealthcloud-user/api/reservation/contact/list", "{\"content\":[{\"id\":\"c1\",\"name\":\"张三\"},"
                + "{\"id\":\"c2\",\"name\":\"李四\"}," + wangwu + "]}");
        click(add, R.id.btn_confirm);
        String body = awaitRequest("/reservation/contact/add").getBody().readUtf8();
        assertTrue(body, body.contains("\"name\":\"王五\"") && body.contains("\"idcard\":\"31010119900303003X\"")
                && body.contains("\"mobile\":\"13700002222\"") && body.contains("\"uid\":\"10001\""));
        // Adding closes the form and the list reloads. The confirmation keeps its earlier patient
        // until one is picked.
        waitUntil("the list to show the new patient", () -> add.isFinishing() && rows(contacts, R.id.recycler_view) == 4);
        assertTrue(texts(confirm).contains("张三"));

        // Row 3 is the new patient. Tapping it closes the list and hands the patient to the
        // confirmation page.
        clickRow(contacts, R.id.recycler_view, 3);
        assertTrue(contacts.isFinishing());
        assertTrue(texts(confirm).toString(), texts(confirm).contains("王五"));
    }

    @Test
    public void submitWithoutPatientIsRefused() {
        // A "null" default answer leaves the page without a patient.
        backend.ok("/neohealthcloud-user/api/reservation/contact/default", "null");
        OrderedInformationActivity confirm = openConfirmation();
        awaitRequest("/reservation/contact/default");
        settle();
        click(confirm, R.id.order_submit_btn);
        assertEquals("请选择就诊人", latestToast());
        // Submitting is refused before the SMS step, so no sms request is recorded.
        assertNull(backend.last("/reservation/sms"));
    }
}
