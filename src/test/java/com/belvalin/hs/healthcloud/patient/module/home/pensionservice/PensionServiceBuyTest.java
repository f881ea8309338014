/*
 * Walks through booking a home medical service against the stubbed backend. The path runs from the
 * service list to its detail page, then a dialog of days and half-days, then the order page that
 * looks up address and station. For services that need photos it continues to the upload page,
 * which picks gallery images, stores them and posts the order. The helpers open the order page
 * straight from an intent and reach the upload page from there. The other tests stop early on a
 * failed token request, a missing address, no photos, too many photos, or a user who has not
 * signed.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.belvalin.hs.healthcloud.patient.R;
import java.text.SimpleDateFormat;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Buying a home medical service: service, day and half-day, address, photos, order. */
public class PensionServiceBuyTest extends PensionScreens {
    private static final String BUY = MS + "buyService";

    /** The order page of the photo service 静脉采血, as its detail page opens it. */
    private PensionServiceOrderDetailActivity orderWithPhotos() {
        // signedUp stores ELDER_ID on the user; the extras match what the detail page passes: the
        // time in milliseconds, the half-day, the service id and name, the photo flag and a note.
        signedUp();
        return launch(PensionServiceOrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PensionServiceOrderDetailActivity.class).putExtra("time", "1710374400000").putExtra("ampm", "AM")
                .putExtra("serviceId", "fw02").putExtra("serviceName", "静脉采血").putExtra("isneedphoto", "1")
                .putExtra("memo", "请准备好医生开具的检验单"));
    }

    private static PensionServiceUploadActivity openUpload(PensionServiceOrderDetailActivity order) {
        // The order page sends the station lookup when it opens, and it must be answered before
        // next is tapped.
        awaitRequest("/api/user/findStation");
        settle();
        click(order, R.id.btn_next);
        return follow();
    }

    /** Taps the add cell of the photo grid and picks these many photos in the gallery it opened. */
    private static void pickPhotos(PensionServiceUploadActivity upload, int count) throws Exception {
        GridView grid = (GridView) upload.findViewById(R.id.gv_photos);
        layOut(grid);
        // The add cell is the grid's last child, so the grid must be laid out first for that child
        // to exist.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_icon).performClick();
        Intent gallery = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // receiveResult hands RESULT_OK and the picked photos straight to the upload screen, as if
        // the gallery had closed.
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, pickedPhotos(count));
        // Laid out again so the grid's children reflect the added photos.
        layOut(grid);
    }

    @Test
    public void signedElderBooksAHomeVisit() throws Exception {
        signedUp();
        PensionServiceHomeActivity home = launch(PensionServiceHomeActivity.class);
        awaitRequest(MS + "queryService");
        settle();
        // Row 0 of the service list opens that service's detail page.
        clickRow(home, R.id.recycler_view, 0);
        PensionServiceDetailActivity detail = follow();
        assertEquals("上门换药", text(detail, R.id.txt_fwnrName));
        click(detail, R.id.btn_buy_service);
        awaitRequest(MS + "getSystemTime");
        settle();
        // the server's day is Wednesday 2024-03-13: Thursday is the first day to book
        Dialog days = ShadowDialog.getLatestDialog();
        // The days dialog appears only after the system time arrives; slot am1 must start nothing,
        // while am4 opens the order page.
        days.findViewById(R.id.am1).performClick();
        assertNull(nextIntent());
        days.findViewById(R.id.am4).performClick();
        PensionServiceOrderDetailActivity order = follow();
        // The station lookup carries the chosen service id together with address id a01 from the
        // backend's address answer.
        String findStation = awaitRequest("/api/user/findStation").getBody().readUtf8();
        assertTrue(findStation, findStation.contains("\"fwid\":\"fw01\"") && findStation.contains("\"addressid\":\"a01\""));
        settle();
        assertEquals("张桂英", text(order, R.id.txt_name));
        assertEquals("普陀区长风社区卫生服务中心", text(order, R.id.txt_station));
        backend.ok(BUY, "null");
        click(order, R.id.btn_next);
        String body = awaitRequest(BUY).getBody().readUtf8();
        // Parsing a date with SimpleDateFormat gives midnight in the default time zone as epoch
        // milliseconds, the form expected in yytime; yysjd carries the half-day in lower case.
        long thursday = new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-14").getTime();
        assertTrue(body, body.contains("\"id\":\"fw01\"") && body.contains("\"addressId\":\"a01\"")
                && body.contains("\"userId\":\"10001\"") && body.contains("\"yytime\":\"" + thursday + "\"")
                && body.contains("\"yysjd\":\"am\""));
        waitUntil("the order page to close", order::isFinishing);
        // The success screen is started and the order page closes; handing its result back to the
        // detail page under request code 0 must close that page too.
        assertEquals(PensionServiceOrderSuccessActivity.class.getName(), nextIntent().getComponent().getClassName());
        passBack(order, detail, 0);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void photoServiceSendsThePhotosWithTheOrder() throws Exception {
        PensionServiceUploadActivity upload = openUpload(orderWithPhotos());
        pickPhotos(upload, 2);
        // The "/" answer serves the photo store's upload with a key and hash; the app's own upload
        // endpoint then returns the URL that the order sends.
        backend.answer("/", "{\"key\":\"bill.jpg\",\"hash\":\"Fh8x\"}");
        backend.ok("/neohealthcloud-user/api/user/upload", "{\"response\":\"http://img.localhost/bills/o1\"}");
        backend.ok(BUY, "null");
        click(upload, R.id.tv_submit);
        String sent = awaitRequest("/api/user/upload").getBody().readUtf8();
        // The upload is sent under the user's id, with a file list of image URLs.
        assertTrue(sent, sent.contains("\"userId\":\"10001\"") && sent.contains("\"file\":[\"http://img.localhost/"));
        String body = awaitRequest(BUY).getBody().readUtf8();
        // The URL returned by the upload endpoint goes into the order as orderId.
        assertTrue(body, body.contains("\"orderId\":\"http://img.localhost/bills/o1\"") && body.contains("\"id\":\"fw02\"")
                && body.contains("\"addressId\":\"a01\""));
        waitUntil("the upload page to close", upload::isFinishing);
        assertEquals(PensionServiceOrderSuccessActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void failedPhotoUploadHandsTheScreenBack() throws Exception {
        PensionServiceUploadActivity upload = openUpload(orderWithPhotos());
        pickPhotos(upload, 1);
        // A 500 on the token request stops the photo upload before anything is stored.
        backend.error("/neohealthcloud-user/api/spec/common/getQiniuToken", 500, "服务器繁忙");
        click(upload, R.id.tv_submit);
        awaitRequest("/api/spec/common/getQiniuToken");
        settle();
        // After the failure the progress dialog must be gone and submit enabled again, so the user
        // can try once more.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(upload.findViewById(R.id.tv_submit).isEnabled());
    }

    @Test
    public void noAddressChosen() {
        // Failing the address request leaves the order page without an address.
        backend.error(MS + "getAddressInfo", 500, "服务器繁忙");
        PensionServiceOrderDetailActivity order = orderWithPhotos();
        awaitRequest(MS + "getAddressInfo");
        settle();
        click(order, R.id.btn_next);
        // The order page refuses to go on, shows a toast and starts no screen.
        assertEquals("请选择地址.", latestToast());
        assertNull(nextIntent());
    }

    @Test
    public void uploadWithoutPhotos() {
        PensionServiceUploadActivity upload = openUpload(orderWithPhotos());
        click(upload, R.id.tv_submit);
        assertEquals("请上传图片", latestToast());
        settle();
        // With no photos, submitting must not even ask for an upload token.
        assertNull(backend.last("/api/spec/common/getQiniuToken"));
    }

    @Test
    public void moreThanTenPhotosAreNotTaken() throws Exception {
        PensionServiceUploadActivity upload = openUpload(orderWithPhotos());
        // Twelve picks are cut to ten cells; the tenth holds a photo, so its add icon is hidden.
        pickPhotos(upload, 12);
        GridView grid = (GridView) upload.findViewById(R.id.gv_photos);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getChildAt(9).findViewById(R.id.add_icon).getVisibility());
    }

    @Test
    public void unsignedElderIsAskedToSignFirst() {
        // This test skips signedUp, so the user has no bound ID card; the guide intent from the
        // first visit is consumed before the list is used.
        PensionServiceHomeActivity home = launch(PensionServiceHomeActivity.class);
        nextIntent(); // the guide of the first visit
        awaitRequest(MS + "queryService");
        settle();
        // For this user, row 1 opens a confirm dialog instead of a screen, and that dialog's sign
        // button opens the second signing step.
        clickRow(home, R.id.recycler_view, 1);
        assertNull(nextIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("尚未签约", ((TextView) dialog.findViewById(R.id.tv_confirm_title)).getText().toString());
        tap(dialog.getWindow().getDecorView(), "去签约");
        assertTrue(nextIntent().getStringExtra("url").endsWith("/app-h5/signStep/signStepTwo"));
    }
}
