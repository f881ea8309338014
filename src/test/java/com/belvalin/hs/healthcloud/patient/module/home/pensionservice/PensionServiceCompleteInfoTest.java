/*
 * Checks each validation of the signing form. Each test opens the form with an ID number, fills
 * every field except one, submits and compares the toast. Street and committee are supplied by
 * handing results for request codes 0 and 1 straight to the form, without opening the pickers.
 * After each test the form must not have sent the restrict request.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The checks of the signing form (PensionServiceCompleteInfoActivity). */
public class PensionServiceCompleteInfoTest extends PensionScreens {
    private PensionServiceCompleteInfoActivity form;

    /** Opens the full form for the ID number and fills it in, leaving out `skip`. */
    private void fillIn(String idCard, String skip) {
        form = launch(PensionServiceCompleteInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PensionServiceCompleteInfoActivity.class).putExtra("id_card", idCard).putExtra("bind", true));
        // The ten-digit number is one digit short of the valid eleven.
        type(form, R.id.et_call, "phone".equals(skip) ? "1391234567" : "13912345678");
        type(form, R.id.et_name, "name".equals(skip) ? "" : "张桂英");
        if (!"street".equals(skip)) {
            // Request code 0 carries the street and 1 the committee, each with a display value and
            // a code; leaving out the street also leaves out the committee, so that case checks
            // the street rule alone.
            shadowOf(form).callOnActivityResult(0, Activity.RESULT_OK,
                    new Intent().putExtra("value", "长风新村街道").putExtra("code", "310107005000"));
        }
        if (!"street".equals(skip) && !"committee".equals(skip)) {
            shadowOf(form).callOnActivityResult(1, Activity.RESULT_OK,
                    new Intent().putExtra("value", "华东居委").putExtra("code", "310107005001"));
        }
        type(form, R.id.ed_lu, "detail".equals(skip) ? "" : "枣阳路100弄5号301室");
    }

    private String submit() {
        click(form, R.id.btn_submit);
        return latestToast();
    }

    @After
    public void nothingSent() {
        settle();
        assertNull(backend.last("/api/user/restrict"));
    }

    @Test
    public void phoneOfTenDigits() {
        fillIn(ELDER_ID, "phone");
        assertEquals("请正确填写手机号", submit());
    }

    @Test
    public void nameMissing() {
        fillIn(ELDER_ID, "name");
        assertEquals("请正确填写姓名", submit());
    }

    @Test
    public void elderUnderSixty() {
        // This ID number is expected to fail the form's check that the person is at least 60.
        fillIn("310107198006154027", null);
        assertEquals("年龄必须大于等于60岁", submit());
    }

    @Test
    public void addressWithoutStreet() {
        fillIn(ELDER_ID, "street");
        assertEquals("请正确填写街道", submit());
    }

    @Test
    public void committeeBeforeStreet() {
        fillIn(ELDER_ID, "street");
        // Asking for committees before a street is chosen is refused with a toast and opens no
        // picker.
        click(form, R.id.btn_jw);
        assertEquals("请先选择街道！", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void addressWithoutCommittee() {
        fillIn(ELDER_ID, "committee");
        assertEquals("请正确填写居委", submit());
    }

    @Test
    public void addressWithoutDetail() {
        fillIn(ELDER_ID, "detail");
        assertEquals("请正确填写详细地址", submit());
    }
}
