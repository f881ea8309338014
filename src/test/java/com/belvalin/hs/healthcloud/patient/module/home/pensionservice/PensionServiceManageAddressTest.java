/*
 * Drives the service-address list against the mock backend, both from the order-detail page and on
 * its own, and checks what is sent and what is shown afterwards. openList launches the list,
 * awaits its getAddressInfo request and settles before any row is touched. clickInRow taps one
 * child view inside a list row. The edit test goes order detail → address list → editor → list →
 * order, passing a result back at each step so that the order page asks for its station again with
 * the chosen address. The delete tests cover a confirmed delete of row 1 and the refusal on row 0,
 * the default address.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.belvalin.hs.healthcloud.patient.R;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Managing the service addresses from the order page: edit, delete, pick one. */
public class PensionServiceManageAddressTest extends PensionScreens {
    /**
     * Used both to stub the answer with backend.ok and to find the recorded request with
     * awaitRequest or backend.last.
     */
    private static final String SAVE = MS + "saveAddressInfo";
    private static final String DELETE = MS + "delAddressInfo";

    /**
     * The rows are built from the getAddressInfo answer, so that request is awaited and settle()
     * runs before the activity is returned.
     */
    private PensionServiceManageAddressActivity openList() {
        PensionServiceManageAddressActivity manage = launch(PensionServiceManageAddressActivity.class);
        awaitRequest(MS + "getAddressInfo");
        settle();
        return manage;
    }

    /**
     * row() lays the list out so that the holder at that position exists. settle() afterwards lets
     * the click's effects run before the caller asserts.
     */
    private static void clickInRow(PensionServiceManageAddressActivity manage, int position, int id) {
        row(manage.getWindow().getDecorView(), R.id.rv, position).findViewById(id).performClick();
        settle();
    }

    @Test
    public void editedAddressIsPickedForTheOrder() throws Exception {
        signedUp();
        PensionServiceOrderDetailActivity order = launch(PensionServiceOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PensionServiceOrderDetailActivity.class)
                        .putExtra("time", "1710345600000").putExtra("ampm", "PM").putExtra("serviceId", "fw01")
                        .putExtra("serviceName", "上门换药").putExtra("isneedphoto", "0"));
        awaitRequest("/api/user/findStation");
        settle();
        click(order, R.id.ll_address);
        PensionServiceManageAddressActivity manage = follow();
        // The order page passes its current address id, a01, to the list. The row edited below is
        // a02, as the saved body shows.
        assertEquals("a01", manage.getIntent().getStringExtra("address_id"));
        awaitRequest(MS + "getAddressInfo");
        settle();
        clickInRow(manage, 1, R.id.btn_edit);
        PensionServiceEditAddressActivity edit = follow();
        assertEquals("李建华", text(edit, R.id.et_name));
        assertEquals("真如镇街道", text(edit, R.id.btn_jd));
        type(edit, R.id.et_call, "13611112222");
        // The save answer is stubbed before 保存 is tapped, because the request goes out on that
        // tap.
        backend.ok(SAVE, "null");
        tap(edit.getWindow().getDecorView(), "保存");
        RecordedRequest save = awaitRequest(SAVE);
        assertEquals("POST", save.getMethod());
        String body = save.getBody().readUtf8();
        // The body must keep the fields that were not edited (id a02, jdcode, jwcode, isDefault
        // 0), together with the new phone and the user id 10001.
        assertTrue(body, body.contains("\"id\":\"a02\"") && body.contains("\"personName\":\"李建华\"")
                && body.contains("\"phone\":\"13611112222\"") && body.contains("\"jdcode\":\"310107010000\"")
                && body.contains("\"jwcode\":\"310107010002\"") && body.contains("\"isDefault\":\"0\"")
                && body.contains("\"userId\":\"10001\""));
        waitUntil("the editor to close", edit::isFinishing);
        // Clearing the recorded requests lets the later waits for getAddressInfo and findStation
        // see only requests made after the edit.
        backend.requests.clear();
        // Request code 0 hands the editor's result back to the list, which then asks for its
        // addresses again.
        passBack(edit, manage, 0);
        awaitRequest(MS + "getAddressInfo");
        settle();
        clickRow(manage, R.id.rv, 1);
        // Request code 101 returns the picked row to the order page. Its new findStation request
        // must carry addressid a02.
        passBack(manage, order, 101);
        String station = awaitRequest("/api/user/findStation").getBody().readUtf8();
        assertTrue(station, station.contains("\"addressid\":\"a02\""));
        assertEquals("李建华", text(order, R.id.txt_name));
        assertEquals("普陀区真如镇街道铜川居委铜川路60号1202室", text(order, R.id.txt_default_address));
    }

    @Test
    public void addressIsDeletedAfterConfirming() {
        PensionServiceManageAddressActivity manage = openList();
        clickInRow(manage, 1, R.id.btn_delete);
        backend.ok(DELETE, "null");
        // confirm() accepts the delete dialog, and the stub above must already be in place, since
        // confirming sends the request.
        confirm();
        RecordedRequest delete = awaitRequest(DELETE);
        assertEquals("DELETE", delete.getMethod());
        // The path and the body are joined so that the check passes whether id and userId travel
        // in the query or in the body.
        String sent = delete.getPath() + " " + delete.getBody().readUtf8();
        assertTrue(sent, sent.contains("id=a02") && sent.contains("userId=10001"));
        // The list drops from two rows to one once the delete answer has been handled.
        waitUntil("the row to go", () -> ((RecyclerView) manage.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void defaultAddressCannotBeDeleted() {
        PensionServiceManageAddressActivity manage = openList();
        // Tapping delete on row 0, the default address, only shows a toast: no dialog opens and no
        // delete request is recorded.
        clickInRow(manage, 0, R.id.btn_delete);
        assertEquals("默认地址不可删除", latestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(backend.last(DELETE));
    }
}
