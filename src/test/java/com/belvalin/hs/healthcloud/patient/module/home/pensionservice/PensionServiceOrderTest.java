/*
 * Exercises the service-order screens against the mock backend: the tabbed order list, cancelling
 * from a row, an order's detail with its bill pictures, and how the pages handle missing extras.
 * tab() launches the orders activity and waits for a recorded currentOrderList request with the
 * wanted type. It then returns the view of the fragment whose arguments hold that type. The cancel
 * tests stub the cancel answer before tapping 马上 in the dialog, then wait for the list to shrink
 * to one row.
 */
package com.belvalin.hs.healthcloud.patient.module.home.pensionservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order.PensionBillActivity;
import com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order.PensionServiceOrderActivity;
import com.belvalin.hs.healthcloud.patient.module.home.pensionservice.order.PensionServiceOrderDetalActivity;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My service orders: the list, cancelling an order, an order's details and bills. */
public class PensionServiceOrderTest extends PensionScreens {
    /**
     * Used both to stub the cancel answer and to find the recorded cancel request.
     */
    private static final String CANCEL = MS + "cancleOrder";

    /** The tab of the orders screen listing `type` (0 所有订单, 1 未完成), loaded. */
    private static View tab(int type) {
        PensionServiceOrderActivity orders = launch(PensionServiceOrderActivity.class);
        // The wait keys on a currentOrderList path that carries type=N, not on just any list
        // request, so the wanted tab has asked for its own list.
        waitUntil("the tab's orders", () -> backend.requests.stream().anyMatch(r ->
                r.getPath().contains("currentOrderList") && r.getPath().contains("type=" + type)));
        settle();
        // Each tab is a fragment with an int "type" argument, and the first match supplies the
        // view. When no fragment matches, the AssertionError below is thrown instead of a null
        // being returned.
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("type") == type) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void pendingOrderIsCancelled() {
        View tab = tab(0);
        // The list request carries the signed-in user's id, 10001.
        assertTrue(backend.last("currentOrderList").getPath().contains("userId=10001"));
        row(tab, R.id.recycler_view, 0).findViewById(R.id.tv_cancel).performClick();
        settle();
        // Both answers are stubbed before the dialog button is tapped, since the cancel request
        // and the list reloads follow that tap.
        backend.ok(CANCEL, "null");
        // what the lists reload after the cancel
        backend.ok(MS + "currentOrderList", "{\"more\":false,\"content\":[{\"id\":\"D2024030401\",\"status\":\"4\"}]}");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上");
        RecordedRequest cancel = awaitRequest(CANCEL);
        assertEquals("DELETE", cancel.getMethod());
        String sent = cancel.getPath() + " " + cancel.getBody().readUtf8();
        // Row 0 of tab 0 is order D2024031201, sent as orderNo. It may travel in the path or in
        // the body, hence the joined string.
        assertTrue(sent, sent.contains("orderNo=D2024031201") && sent.contains("userId=10001"));
        // The reload stub holds only D2024030401, so the list ends with one row.
        waitUntil("the order to leave the list", () ->
                ((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void orderLeftBelowACancelledOneOpensItself() {
        View tab = tab(1);
        row(tab, R.id.recycler_view, 0).findViewById(R.id.tv_cancel).performClick();
        settle();
        backend.ok(CANCEL, "null");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上");
        awaitRequest(CANCEL);
        waitUntil("the order to leave the list", () ->
                ((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        // After the cancel, position 0 holds the remaining order. Tapping it must open that order,
        // D2024030401, and not the cancelled one.
        row(tab, R.id.recycler_view, 0).performClick();
        settle();
        PensionServiceOrderDetalActivity detail = follow();
        assertEquals("D2024030401", text(detail, R.id.tv_order_no));
    }

    @Test
    public void finishedOrderShowsItsBills() {
        View tab = tab(0);
        // Row 1 of the full list is the finished order, D2024030401.
        row(tab, R.id.recycler_view, 1).performClick();
        settle();
        PensionServiceOrderDetalActivity detail = follow();
        assertEquals("已完成", text(detail, R.id.tv_status));
        assertEquals("D2024030401", text(detail, R.id.tv_order_no));
        assertTrue(texts(detail).contains("王护士"));
        // Tapping ll_pictures opens the bill page, whose title reports the count of uploaded
        // pictures.
        click(detail, R.id.ll_pictures);
        PensionBillActivity bills = follow();
        assertEquals("已上传2张票据", text(bills, R.id.tv_bill_title));
    }

    @Test
    public void orderDetailWithoutOrder() {
        // Launched with no extras, the detail page shows 参数错误 and finishes.
        PensionServiceOrderDetalActivity detail = launch(PensionServiceOrderDetalActivity.class);
        assertEquals("参数错误", latestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void billsWithoutPhotos() {
        // An empty picture list and a launch with no extras at all must both end in the same toast
        // and a finishing page.
        PensionBillActivity bills = launch(PensionBillActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PensionBillActivity.class).putStringArrayListExtra(PensionBillActivity.PIC_KEY, new java.util.ArrayList<String>()));
        assertEquals(" 上传的票据票据为空", latestToast());
        assertTrue(bills.isFinishing());
        PensionBillActivity withoutExtras = launch(PensionBillActivity.class);
        assertEquals(" 上传的票据票据为空", latestToast());
        assertTrue(withoutExtras.isFinishing());
    }

    @Test
    public void tabTitlesMatchTheirLists() {
        PensionServiceOrderActivity orders = launch(PensionServiceOrderActivity.class);
        // The titles come from the adapter of pager_main, with pages 0 to 2 in that order.
        PagerAdapter pages = ((ViewPager) orders.findViewById(R.id.pager_main)).getAdapter();
        assertEquals("所有订单", pages.getPageTitle(0));
        assertEquals("未完成", pages.getPageTitle(1));
        assertEquals("已完成", pages.getPageTitle(2));
    }
}
