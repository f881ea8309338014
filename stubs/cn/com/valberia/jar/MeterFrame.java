// Part of the stand-ins for the Valberia meter jars (cn.com.valberia.jar.cmssxt and .wt100, vendor
// jars no registry serves): the framing both stand-ins use.
// The meters' real wire format is not known from anything in this project. The stand-ins use this
// simple, documented framing so that the app's exchanges run, and compute what the callers need
// from it (result codes and records):
//   0x5A, type, n, payload[n], sum      sum = low 8 bits of type + n + the payload bytes
// Frames go both ways; a reply's type says what it is.
package cn.com.valberia.jar;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MeterFrame {

    public static final int HEAD = 0x5A;
    /** No frame of either meter carries more; a longer length marks a stray head byte. */
    static final int MAX_PAYLOAD = 32;

    public final int type;
    public final byte[] payload;

    MeterFrame(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    /** One frame of the given type around the payload. */
    public static byte[] build(int type, byte... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = sum(frame, 1, payload.length + 2);
        return frame;
    }

    private static byte sum(byte[] bytes, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * Collects the bytes of successive reads, so a frame split between reads is completed by a later
     * one. Bytes before a frame head are skipped; a frame with a wrong sum or a length over
     * MAX_PAYLOAD is dropped by skipping its head byte and looking for the next head.
     */
    public static class Reader {

        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        /** Adds size bytes and returns the frames completed by them, in order. */
        public List<MeterFrame> feed(byte[] bytes, int size) {
            if (size > 0) {
                pending.write(bytes, 0, size);
            }
            byte[] data = pending.toByteArray();
            List<MeterFrame> frames = new ArrayList<MeterFrame>();
            int pos = 0;
            while (pos < data.length) {
                if ((data[pos] & 0xFF) != HEAD) {
                    pos++;
                    continue;
                }
                if (data.length - pos < 3) {
                    break;
                }
                int n = data[pos + 2] & 0xFF;
                if (n > MAX_PAYLOAD) {
                    pos++;
                    continue;
                }
                if (data.length - pos < n + 4) {
                    break;
                }
                if (sum(data, pos + 1, n + 2) != data[pos + n + 3]) {
                    pos++;
                    continue;
                }
                byte[] payload = new byte[n];
                System.arraycopy(data, pos + 3, payload, 0, n);
                frames.add(new MeterFrame(data[pos + 1] & 0xFF, payload));
                pos += n + 4;
            }
            pending.reset();
            pending.write(data, pos, data.length - pos);
            return frames;
        }
    }
}
