/*
 * Plays four kinds of meter against BluetoothService. The test runs the service itself, waits
 * until it listens, and connects through MeterStandIn. Then expect() waits for the app's next
 * command and reply() answers it. Each test checks the uploaded form and the result screen that
 * follows. Bluetooth is reported off before each test. Afterwards the service is destroyed and the
 * glucose upload answer is reset, because one test makes it fail. That test also checks that a
 * kept reading is resent only for its own user when connectivity returns.
 */
package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static com.belvalin.hs.healthcloud.patient.module.service.measure.MeterStandIn.bytes;
import static com.belvalin.hs.healthcloud.patient.module.service.measure.MeterStandIn.frame;
import static com.belvalin.hs.healthcloud.patient.module.service.measure.MeterStandIn.wire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloud.patient.R;
import com.belvalin.hs.healthcloud.patient.api.UserManager;
import com.belvalin.hs.healthcloud.patient.entity.User;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.BluetoothService;
import com.belvalin.hs.healthcloud.patient.storage.DetectionDao;
import com.belvalin.hs.healthcloud.patient.storage.UserStore;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.DeviceManagerActivity;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.DialogBackGroundActivity;
import com.belvalin.hs.healthcloud.patient.testing.AppTest;
import com.valberia.protocol.CommandBytes;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A meter connects to the listening service and sends its readings; the reading thread of its
 * kind turns the bytes into a measurement, which is uploaded and shown. The test plays the meter.
 */
public class BluetoothMeasureTest extends AppTest {

    /**
     * The glucose upload path. It is the one the failure test changes and the teardown restores.
     */
    private static final String UPLOAD_BS = "/neohealthcloud-user/api/measure/upload/3";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set by runService. It stays null in tests that start no service, which the teardown checks.
     */
    private ServiceController<BluetoothService> service;
    private MeterStandIn meter;

    @Before
    public void signIn() {
        login();
        shadowOf(adapter).setEnabled(false);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
        // Restores the usual answer for the glucose path, replacing the error installed by the
        // failed-upload test.
        backend.answer(UPLOAD_BS, MeasureViews.stub(UPLOAD_BS));
    }

    /** Runs the service the app asked for, as Android would, until it listens. */
    private void runService(Intent intent) {
        // create() and startCommand() play the system's start. The listening flag is static, so
        // the wait needs no reference to the running instance.
        service = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        waitUntil("the service to listen", () -> BluetoothService.listening);
    }

    @Test
    public void bloodPressureMeterReadingIsUploadedAndShown() throws Exception {
        MeasureHomeActivity home = launch(MeasureHomeActivity.class);
        click(home, R.id.ll_middle);
        DeviceManagerActivity devices = follow();
        ToggleButton toggle = devices.findViewById(R.id.switch_bt_service);
        click(devices, R.id.switch_bt_service);
        // The switch only asks Android to start the service; the test takes that intent and runs
        // it.
        runService(shadowOf(app).getNextStartedService());
        waitUntil("the switch to show the service on", () -> toggle.isEnabled() && toggle.isOn());

        meter = MeterStandIn.connect("NIBP-01");
        meter.expect(CommandBytes.buildProbe());
        meter.reply(bytes(0x48));
        meter.expect(CommandBytes.headerBytes);
        meter.reply(bytes(0x30));
        // sent(10) reads the next ten bytes the app writes, and only the first byte is checked.
        assertEquals(0x4C, meter.sent(10)[0]);
        meter.reply(bytes(0x40));
        meter.expect(CommandBytes.buildProbe());
        meter.reply(bytes(0x48));
        meter.expect(CommandBytes.buildInitPacket());
        // two records: systolic (2 bytes), diastolic, pulse, 0, yy MM dd HH mm ss; the newest counts
        meter.reply(bytes(0x46, 2, 0, 132, 86, 70, 0, 26, 12, 14, 7, 30, 0, 0, 150, 95, 72, 0, 26, 12, 15, 8, 5, 9));
        // After the records, the app probes again and then sends its query command.
        meter.expect(CommandBytes.buildProbe());
        meter.reply(bytes(0x48));
        meter.expect(CommandBytes.buildQueryPacket());
        meter.reply(bytes(0x50));
        meter.expect(CommandBytes.buildHandshake());

        // Blood pressure goes to the upload/2 path, not UPLOAD_BS. The values come from the newer
        // of the two records, and measureWay is 3 here against 1 for hand entry.
        Map<String, String> form = MeasureViews.form(awaitRequest("/api/measure/upload/2"));
        assertEquals("2026-12-15 08:05:09", form.get("testTime"));
        assertEquals("150", form.get("systolic"));
        assertEquals("95", form.get("diastolic"));
        assertEquals("72", form.get("pulse"));
        assertEquals("3", form.get("measureWay"));
        // The upload opens the result screen, which follow() picks up.
        MeasureBPResultActivity result = follow();
        assertTrue(texts(result).toString(), texts(result).contains("150/95mmHg"));
    }

    /** A glucose meter connects and sends two readings, 8.5 the newer one. */
    private void glucoseMeterSendsItsReadings() throws Exception {
        // Unlike the first test, the service is started directly, without the device screen.
        runService(new Intent(app, BluetoothService.class));
        meter = MeterStandIn.connect("BG-01");
        meter.expect(frame(0x01));
        meter.reply(frame(0x81, 'G', '1', 0));
        // The next command is nine bytes long, and only its second byte is checked.
        assertEquals(0x02, meter.sent(9)[1]);
        meter.reply(frame(0x82));
        meter.expect(frame(0x04));
        // One reply carries two reading frames and a closing frame. The first frame is the newer
        // one, and its value is the one uploaded.
        meter.reply(frame(0x84, 26, 12, 15, 7, 40, 0, 0, 85),
                frame(0x84, 26, 12, 14, 7, 40, 0, 0, 61),
                frame(0x8F));
        meter.expect(frame(0x05));
        meter.reply(frame(0x85));
    }

    @Test
    public void glucoseMeterReadingIsUploaded() throws Exception {
        glucoseMeterSendsItsReadings();
        Map<String, String> form = MeasureViews.form(awaitRequest(UPLOAD_BS));
        assertEquals("8.5", form.get("fpgValue"));
        assertEquals("2026-12-15 07:40:00", form.get("testTime"));
        assertEquals("8", form.get("testPeriod"));
        MeasureResultActivity result = follow();
        assertTrue(texts(result).toString(), texts(result).contains("8.5mmol/L"));
    }

    @Test
    public void aFailedUploadIsKeptAndSentWhenTheNetworkReturns() throws Exception {
        // The upload fails with 500, so the reading is kept in DetectionDao instead.
        backend.error(UPLOAD_BS, 500, "服务器繁忙");
        glucoseMeterSendsItsReadings();
        awaitRequest(UPLOAD_BS);
        waitUntil("the reading to be kept", () -> new DetectionDao().findAll().size() == 1);
        backend.requests.clear();
        backend.answer(UPLOAD_BS, MeasureViews.stub(UPLOAD_BS));
        // login() returns the user. Saving it with uid 10002 and resetting the in-memory user
        // makes a different user current.
        User other = login();
        other.uid = "10002";
        new UserStore().saveUser(other);
        UserManager.getInstance().resetCurrentUser();
        // Under uid 10002 the connectivity broadcast must not resend the kept reading of 10001.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle();
        assertNull("another user's reading is not sent", backend.last(UPLOAD_BS));
        // Signing in again restores 10001. The next broadcast sends the kept reading, which is
        // then removed.
        login();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("8.5", MeasureViews.form(awaitRequest(UPLOAD_BS)).get("fpgValue"));
        waitUntil("the kept reading to go", () -> new DetectionDao().findAll().isEmpty());
    }

    @Test
    public void oximeterReadingIsUploaded() throws Exception {
        runService(new Intent(app, BluetoothService.class));
        meter = MeterStandIn.connect("SpO2-01");
        // Two nine-byte commands starting 0x7D are each answered before the meter sends readings.
        assertEquals(0x7D, meter.sent(9)[0]);
        meter.reply(wire(11, 0, 0xB2, 0));
        assertEquals(0x7D, meter.sent(9)[0]);
        meter.reply(wire(11, 0, 0xB1, 0));
        // Consumes a five-byte command without checking it.
        meter.sent(5);
        int[] date = {7, 0x80, 0, 0, 0, 26, 12, 15};
        int[] time = {18, 0x80, 0, 0, 9, 30, 0, 0};
        int[] reading = {15, 0x80, 93, 80, 0, 0, 0, 0};
        // The last frame carries a checksum: the sum of every byte of the three frames, high byte
        // first. Here 188 + 185 + 316 = 689, sent as 2 and 177.
        int sum = 0;
        for (int[] frame : new int[][]{date, time, reading}) {
            for (int b : frame) {
                sum += b;
            }
        }
        meter.reply(wire(date), wire(time), wire(reading), wire(24, 0, (sum >> 8) & 0xFF, sum & 0xFF));
        meter.sent(5);
        meter.reply(wire(11, 0, 0xAE, 0));

        // Oximeter readings go to the upload/1 path.
        Map<String, String> form = MeasureViews.form(awaitRequest("/api/measure/upload/1"));
        assertEquals("93", form.get("oxygen"));
        assertEquals("80", form.get("pulse"));
        assertEquals("2026-12-15 09:30:00", form.get("testTime"));
        MeasureResultActivity result = follow();
        assertTrue(texts(result).toString(), texts(result).contains("93%"));
    }

    @Test
    public void scaleWeighingAsksTheHeightThenUploadsBmi() throws Exception {
        runService(new Intent(app, BluetoothService.class));
        meter = MeterStandIn.connect("WT-01");
        // The scale's first command is ten bytes long, and only its second byte is checked.
        assertEquals(0x01, meter.sent(10)[1]);
        meter.reply(frame(0x81, 2));
        meter.expect(frame(0x02, 2));
        // A reading frame followed by a closing frame.
        meter.reply(frame(0x82, 26, 12, 15, 7, 0, 0, 0x64, 0x19),
                frame(0x8F));
        meter.expect(frame(0x03));
        meter.reply(frame(0x83));

        // The height question is a screen started from the service. The wait polls for a started
        // activity before following it.
        waitUntil("the height question", () -> shadowOf(app).peekNextStartedActivity() != null);
        DialogBackGroundActivity ask = follow();
        // Fields in the dialog are addressed by their order.
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MeasureViews.enter(dialog, 0, "170");
        tap(dialog, "保存");

        Map<String, String> form = MeasureViews.form(awaitRequest("/api/measure/upload/0"));
        // The typed 170 is sent as 170.0, beside the scale's 65.0. The result shows the BMI 65 /
        // (1.70 × 1.70) ≈ 22.49, printed as 22.5.
        assertEquals("170.0", form.get("height"));
        assertEquals("65.0", form.get("weight"));
        assertEquals("2026-12-15 07:00:00", form.get("testTime"));
        // Saving closes the question screen.
        assertTrue(ask.isFinishing());
        MeasureResultActivity result = follow();
        assertTrue(texts(result).toString(), texts(result).contains("22.5"));
    }

    @Test
    public void anUnpairedHeadsetIsNotListed() {
        MeasureHomeActivity home = launch(MeasureHomeActivity.class);
        click(home, R.id.ll_middle);
        DeviceManagerActivity devices = follow();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        // An unbonded device named Headset, announced by a bond-state broadcast.
        shadowOf(headset).setBondState(BluetoothDevice.BOND_NONE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        settle();
        // The scan list stays empty after that broadcast.
        assertEquals(0, ((ListView) devices.findViewById(R.id.scan_devices)).getAdapter().getCount());
    }
}
