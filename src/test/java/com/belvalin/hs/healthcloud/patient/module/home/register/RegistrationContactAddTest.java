/*
 * Checks that the add-contact form refuses to save a bad entry. openForm fills the name, ID number
 * and mobile with values the form accepts, and each test then spoils exactly one field.
 * saveIsRefusedWith taps confirm and asserts three things: the expected toast, that the activity
 * is still running, and that no request reached the contact-add path.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belvalin.hs.healthcloud.patient.R;
import org.junit.Before;
import org.junit.Test;

/** The checks of the new-patient form: nothing is sent and the form stays open. */
public class RegistrationContactAddTest extends RegisterScreens {

    private RegistrationContactAddActivity add;

    @Before
    public void openForm() {
        add = launch(RegistrationContactAddActivity.class);
        type(add, R.id.registration_contact_name, "王五");
        type(add, R.id.registration_contact_idCard, "31010119900303003X");
        type(add, R.id.registration_contact_phoneNO, "13700002222");
    }

    /**
     * A refusal has to hold on all three counts, since a form could show the toast and still close
     * or still send.
     */
    private void saveIsRefusedWith(String message) {
        click(add, R.id.btn_confirm);
        assertEquals(message, latestToast());
        assertFalse(add.isFinishing());
        assertNull(backend.last("/reservation/contact/add"));
    }

    @Test
    public void emptyNameIsRefused() {
        // A lone space has to count as empty, so the name must be trimmed before the completeness
        // check.
        type(add, R.id.registration_contact_name, " ");
        saveIsRefusedWith("请填写完整信息");
    }

    @Test
    public void idCardOf17DigitsIsRefused() {
        // 17 digits, one short of the 18-character number set in openForm.
        type(add, R.id.registration_contact_idCard, "31010119900303003");
        saveIsRefusedWith("身份证号输入错误");
    }

    @Test
    public void badMobileIsRefused() {
        // Ten digits, one short of the eleven set in openForm.
        type(add, R.id.registration_contact_phoneNO, "1370000222");
        saveIsRefusedWith("手机号输入错误");
    }
}
