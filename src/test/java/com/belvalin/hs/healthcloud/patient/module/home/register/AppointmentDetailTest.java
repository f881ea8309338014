/*
 * Exercises the my-appointments list and an appointment's detail against the mock backend: opening
 * the list from the hospital page, tapping its single row, cancelling in the detail and checking
 * both the detail and the list afterwards. It also checks that the detail page refuses an empty
 * order id.
 */
package com.belvalin.hs.healthcloud.patient.module.home.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.belvalin.hs.healthcloud.patient.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** My appointments: the list, an appointment's detail and its cancelling. */
public class AppointmentDetailTest extends RegisterScreens {

    @Test
    public void appointmentIsCancelledFromMyAppointments() {
        HospitalListActivity hospitals = launch(HospitalListActivity.class);
        tap(hospitals, "我的预约");
        AppointmentListActivity list = follow();
        waitUntil("my appointments", () -> rows(list, R.id.order_list) == 1);
        clickRow(list, R.id.order_list, 0);

        AppointmentDetailActivity detail = follow();
        assertTrue(awaitRequest("/reservation/order/detail").getPath().contains("id=o1"));
        waitUntil("the appointment", () -> texts(detail).contains("订单状态： 待就诊"));
        // The cancel answer and the new detail (status 3, can_cancel false) are both stubbed
        // before the tap, since the detail is fetched again after the cancel.
        backend.ok("/neohealthcloud-user/api/reservation/order/cancel", "null");
        backend.ok("/neohealthcloud-user/api/reservation/order/detail",
                "{\"id\":\"o1\",\"hospital_name\":\"第一人民医院\",\"status\":\"3\",\"can_cancel\":false}");
        click(detail, R.id.btn_cancel);
        tap(dialog().getWindow().getDecorView(), "立即取消");

        String cancel = awaitRequest("/reservation/order/cancel").getBody().readUtf8();
        assertTrue(cancel, cancel.contains("id=o1"));
        waitUntil("the cancelled state", () -> texts(detail).contains("订单状态： 用户取消"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel).getVisibility());
        // A count of 2 list requests means the first load plus the reload after the cancel.
        waitUntil("my appointments to reload",
                () -> backend.requests.stream().filter(r -> r.getPath().contains("/reservation/order/list")).count() == 2);
    }

    @Test
    public void badOrderIdClosesThePage() {
        AppointmentDetailActivity detail = launch(AppointmentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailActivity.class).putExtra("key_orderId", ""));
        assertEquals("订单号不正确", latestToast());
        assertTrue(detail.isFinishing());
    }
}
