/*
 * Opens the measure hub against the test backend and checks what it lists and which screen each
 * tile starts. open launches the hub, checks the registerId query of its home request and settles;
 * opened then clicks a view and returns the class of the next started intent. Bluetooth is faked
 * through Robolectric shadows: bonded devices feed the device list, and an unsupported adapter is
 * used for the device-manager tap.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.module.home.pedometer.PedometerHomeActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.DeviceManagerActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bmi.BMIActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bo.BloodOxygenActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bp.BloodPressureActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bs.BloodSugarActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.history.HistoryActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.whr.WHRActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** The measurement hub. */
public class MeasureHomeTest extends AppTest {

    /**
     * The full path the hub requests, used as the key both for overriding its answer and for
     * loading its file stub.
     */
    private static final String HOME = "/neohealthcloud-user/api/measure/home";
    private MeasureHomeActivity home;

    @Before
    public void signIn() {
        login();
    }

    @After
    public void restoreHome() {
        // Answers HOME with its file stub again, undoing an override such as the empty answer in
        // withoutHistoryTheMeasuresStayReachable.
        backend.answer(HOME, MeasureViews.stub(HOME));
    }

    private void open() {
        home = launch(MeasureHomeActivity.class);
        assertEquals("/neohealthcloud-user/api/measure/home?registerId=10001",
                awaitRequest("/api/measure/home").getPath());
        settle();
    }

    private Class<?> opened(int id) {
        click(home, id);
        return nextIntentClass();
    }

    private static Class<?> nextIntentClass() {
        try {
            // The started intent names its target by class name; turning it into a Class lets the
            // tests use assertEquals, and a missing class fails the test as an AssertionError.
            return Class.forName(nextIntent().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static BluetoothDevice device(String address, String name) {
        // The shadow sets the name that the hub displays or filters on.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void hubListsDevicesAndRecentMeasurementsAndOpensEachMeasure() {
        // Of the two bonded devices only NIBP-01 appears in the checks below, so the hub filters
        // what it lists.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:11:22:33:44:01", "NIBP-01"), device("00:11:22:33:44:02", "Headset"))));
        open();
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.contains("电子血压计"));
        assertTrue(texts.contains("NIBP-01"));
        assertFalse(texts.contains("Headset"));
        assertTrue(texts.toString(), texts.contains("128/82mmHg"));
        assertTrue(texts.toString(), texts.contains("72次/分钟"));
        assertTrue(texts.toString(), texts.contains("8.6mmol/L"));

        // Each click is followed by reading the next started intent, which keeps every check
        // paired with its tile.
        assertEquals(BloodPressureActivity.class, opened(R.id.mearsure_xy_ll));
        assertEquals(BloodSugarActivity.class, opened(R.id.mearsure_xt_ll));
        assertEquals(BloodOxygenActivity.class, opened(R.id.mearsure_xyy_ll));
        assertEquals(BMIActivity.class, opened(R.id.mearsure_bmi_ll));
        assertEquals(WHRActivity.class, opened(R.id.mearsure_ytb_ll));
        assertEquals(PedometerHomeActivity.class, opened(R.id.mearsure_jb_ll));
        assertEquals(HistoryActivity.class, opened(R.id.measure_more_tv));
        assertEquals(DeviceManagerActivity.class, opened(R.id.ll_middle));
    }

    @Test
    public void withoutHistoryTheMeasuresStayReachable() {
        // An answer with no types and no histories; the tiles must still show and open.
        backend.ok(HOME, "{\"more\":false,\"types\":[],\"histories\":[]}");
        open();
        assertTrue(texts(home).contains("血压"));
        assertEquals(BloodPressureActivity.class, opened(R.id.mearsure_xy_ll));
    }

    @Test
    public void aPhoneWithoutBluetoothSaysSo() {
        // Makes the default adapter report no Bluetooth support before the hub is opened.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open();
        click(home, R.id.ll_middle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(textsIn(dialog.getWindow().getDecorView()).contains("该设备不支持蓝牙"));
        // The tap shows only the dialog, and no screen is started.
        assertEquals(null, nextIntent());
    }
}
