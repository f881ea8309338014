package com.belvalin.hs.healthcloud.patient.module.service.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import cn.com.valberia.jar.MeterFrame;
import com.belvalin.hs.healthcloud.patient.module.service.measure.bluetooth.BluetoothService;
import com.velraria.protocol.frame.FrameDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The meter's side of a Bluetooth connection to the listening BluetoothService: it connects under a
 * device name, reads what the app sends and answers with the bytes a meter sends.
 */
final class MeterStandIn {

    private final BluetoothSocket socket;

    private MeterStandIn(BluetoothSocket socket) {
        this.socket = socket;
    }

    /** A meter with this name connects to the service's server socket. */
    static MeterStandIn connect(String name) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // the shadow adapter keeps no list of the server sockets opened through this call
        Field thread = BluetoothService.class.getDeclaredField("listeningThread");
        thread.setAccessible(true);
        Field server = BluetoothService.ListeningThread.class.getDeclaredField("serverSocket");
        server.setAccessible(true);
        return new MeterStandIn(shadowOf((BluetoothServerSocket) server.get(thread.get(null))).deviceConnected(device));
    }

    /** The next count bytes the app sends (the main looper runs meanwhile). */
    byte[] sent(int count) throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        long end = System.currentTimeMillis() + 10000;
        while (sink.available() < count) {
            assertTrue("the app sent no " + count + " bytes", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        byte[] bytes = new byte[count];
        assertEquals(count, sink.read(bytes));
        return bytes;
    }

    void expect(byte[] command) throws IOException {
        assertArrayEquals(command, sent(command.length));
    }

    void reply(byte[]... frames) throws IOException {
        for (byte[] frame : frames) {
            shadowOf(socket).getInputStreamFeeder().write(frame);
        }
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A frame of the glucose meter or the scale. */
    static byte[] frame(int type, int... payload) {
        return MeterFrame.build(type, bytes(payload));
    }

    /** A frame of the oximeter as it travels: bit 7 of the data bytes gathered into byte 1. */
    static byte[] wire(int... frame) {
        return FrameDecoder.packHighBits(bytes(frame));
    }
}
