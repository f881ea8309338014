/*
 * Covers the service address form. One test adds an address from the manage screen: it picks
 * street and committee in their list screens and saves. It then checks the posted JSON and that
 * the manage screen reloads its list. The other tests fill the form with one field left out and
 * expect a toast and no save request, matching the checks of the signing form.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.belvalin.hs.healthcloud.patient.R;
import org.junit.Test;

/** A new service address, and the checks of the address form (PensionServiceEditAddressActivity). */
public class PensionServiceEditAddressTest extends PensionScreens {
    private static final String SAVE = MS + "saveAddressInfo";

    private PensionServiceEditAddressActivity edit;

    /**
     * Opens the picker behind `field`, waits for its list request, taps row 1, then hands the
     * picker's result back under the request code the form used: 0 for the street, 1 for the
     * committee.
     */
    private static void pick(PensionServiceEditAddressActivity edit, int field, String list, int requestCode) {
        click(edit, field);
        Activity picker = follow();
        awaitRequest(MS + list);
        settle();
        clickRow(picker, R.id.lv_ssqx, 1);
        passBack(picker, edit, requestCode);
    }

    /** Opens the form for a new address and fills it in, leaving out `skip`. */
    private void fillIn(String skip) {
        edit = launch(PensionServiceEditAddressActivity.class);
        type(edit, R.id.et_name, "name".equals(skip) ? "" : "王秀兰");
        type(edit, R.id.et_call, "phone".equals(skip) ? "1371234567" : "13712345678");
        if (!"street".equals(skip)) {
            // Results go straight to the form here, without the pickers; leaving out the street
            // also drops the committee.
            shadowOf(edit).callOnActivityResult(0, Activity.RESULT_OK,
                    new Intent().putExtra("value", "真如镇街道").putExtra("code", "310107010000"));
        }
        if (!"street".equals(skip) && !"committee".equals(skip)) {
            shadowOf(edit).callOnActivityResult(1, Activity.RESULT_OK,
                    new Intent().putExtra("value", "天山居委").putExtra("code", "310107005002"));
        }
        type(edit, R.id.ed_lu, "detail".equals(skip) ? "" : "曹杨路500弄3号");
    }

    private String save() {
        // Taps the action labelled save, then settles and checks the request log so that a failed
        // check is proved to send nothing.
        tap(edit.getWindow().getDecorView(), "保存");
        String toast = latestToast();
        settle();
        assertNull(backend.last(SAVE));
        return toast;
    }

    @Test
    public void newAddressIsAddedToTheList() {
        PensionServiceManageAddressActivity manage = launch(PensionServiceManageAddressActivity.class);
        awaitRequest(MS + "getAddressInfo");
        settle();
        tap(manage.getWindow().getDecorView(), "添加");
        edit = follow();
        // The manage screen opens the form with type add, and the saved body must then carry no
        // id.
        assertEquals("add", edit.getIntent().getStringExtra("type"));
        type(edit, R.id.et_name, "王秀兰");
        type(edit, R.id.et_call, "13712345678");
        pick(edit, R.id.btn_jd, "getJdInfo", 0);
        pick(edit, R.id.btn_jw, "getJwInfo", 1);
        type(edit, R.id.ed_lu, "曹杨路500弄3号");
        // The default toggle is sent as isDefault 1.
        click(edit, R.id.btn_default);
        backend.ok(SAVE, "null");
        tap(edit.getWindow().getDecorView(), "保存");
        String body = awaitRequest(SAVE).getBody().readUtf8();
        // jd and jwcode match row 1 of the getJdInfo and getJwInfo lists chosen through the
        // pickers.
        assertTrue(body, body.contains("\"personName\":\"王秀兰\"") && body.contains("\"phone\":\"13712345678\"")
                && body.contains("\"qx\":\"普陀区\"") && body.contains("\"jd\":\"真如镇街道\"")
                && body.contains("\"jwcode\":\"310107005002\"") && body.contains("\"mph\":\"曹杨路500弄3号\"")
                && body.contains("\"isDefault\":\"1\"") && !body.contains("\"id\""));
        waitUntil("the form to close", edit::isFinishing);
        // Cleared so the wait below sees the list request sent after the result, not the one sent
        // at launch.
        backend.requests.clear();
        // Handing the form's result back to the manage screen under request code 0 makes it fetch
        // its address list again.
        passBack(edit, manage, 0);
        awaitRequest(MS + "getAddressInfo");
    }

    @Test
    public void nameMissing() {
        fillIn("name");
        assertEquals("请正确填写姓名", save());
    }

    @Test
    public void phoneOfTenDigits() {
        fillIn("phone");
        assertEquals("请正确填写手机号", save());
    }

    @Test
    public void addressWithoutStreet() {
        fillIn("street");
        assertEquals("请正确填写街道", save());
    }

    @Test
    public void committeeBeforeStreet() {
        fillIn("street");
        click(edit, R.id.btn_jw);
        assertEquals("请先选择街道！", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void addressWithoutCommittee() {
        fillIn("committee");
        assertEquals("请正确填写居委", save());
    }

    @Test
    public void addressWithoutDetail() {
        fillIn("detail");
        assertEquals("请正确填写详细地址", save());
    }
}
