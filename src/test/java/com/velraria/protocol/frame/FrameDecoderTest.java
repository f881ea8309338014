/*
 * Checks FrameDecoder and CommandBytes. The stream test packs five frames with packHighBits, joins
 * them and feeds them to one decoder in two reads. A frame cut between the reads must be completed
 * by the next call and yield one DeviceRecord. The end frame's last two bytes carry the checksum
 * from sum, high byte first.
 */
package com.velraria.protocol.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valberia.protocol.CommandBytes;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The meters' command bytes, and frames that arrive split across reads turned into records. */
@RunWith(RobolectricTestRunner.class)
public class FrameDecoderTest {

    private static int sum(byte[]... frames) {
        int s = 0;
        for (byte[] f : frames) {
            for (int i = 0; i < f.length; i++) {
                // Byte 1 of each frame counts as 0x80 whatever its value, and the rest count as
                // unsigned bytes. Date gives 7+128+17+3+5 = 160, time 18+128+9+7+2 = 164, and
                // sample 9+128+144+1+2+254 = 538. The total, 862 (0x035E), goes into end as 0x03,
                // 0x5E.
                s += i == 1 ? 0x80 : f[i] & 0xFF;
            }
        }
        return s;
    }

    @Test
    public void framesSplitAcrossReadsBecomeARecord() {
        byte[] version0 = {14, 0, 0};
        byte[] date = {7, 0, 0, 0, 0, 17, 3, 5};
        byte[] time = {18, 0, 0, 0, 9, 7, 2, 0};
        byte[] sample = {9, 0, (byte) 0x90, 1, 2, (byte) 0xFE};
        int checksum = sum(date, time, sample);
        byte[] end = {24, 0, (byte) (checksum >> 8), (byte) checksum};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] f : new byte[][]{version0, date, time, sample, end}) {
            byte[] wire = FrameDecoder.packHighBits(f.clone());
            stream.write(wire, 0, wire.length);
        }
        byte[] all = stream.toByteArray();

        FrameDecoder decoder = new FrameDecoder();
        // The first read stops 8 bytes in. parseStream returns 14 for it and 24 after the rest,
        // which are the first bytes of version0 and end.
        int cut = 3 + 5; // inside the date frame
        assertEquals(14, decoder.parseStream(Arrays.copyOfRange(all, 0, cut), cut));
        byte[] rest = Arrays.copyOfRange(all, cut, all.length);
        assertEquals(24, decoder.parseStream(rest, rest.length));

        assertEquals(1, decoder.records.size());
        DeviceRecord record = decoder.records.get(0);
        // Date bytes 17, 3, 5 and time bytes 9, 7, 2 become 2017-03-05 09:07:02.
        assertEquals(2017, record.year);
        assertEquals(3, record.month);
        assertEquals(5, record.day);
        assertEquals(9, record.hour);
        assertEquals(7, record.minute);
        assertEquals(2, record.second);
        assertArrayEquals(new byte[]{(byte) 0x90, 1, 2, (byte) 0xFE}, record.samples.get(0));
    }

    @Test
    public void aWrongChecksumGivesCode35() {
        FrameDecoder decoder = new FrameDecoder();
        byte[] end = FrameDecoder.packHighBits(new byte[]{24, 0, 0, 1});
        // A lone end frame whose checksum 0x0001 matches no data returns 35.
        assertEquals(35, decoder.parseStream(end, end.length));
    }

    @Test
    public void bloodPressureMeterCommands() {
        assertArrayEquals(new byte[]{0x42, (byte) 0x8F, (byte) 0xFF, (byte) 0xFE, (byte) 0xFD, (byte) 0xFC},
                CommandBytes.buildProbe());
        assertArrayEquals(new byte[]{0x4A, 0x46, 0x01, 0x00}, CommandBytes.buildHandshake());
        byte[] time = CommandBytes.buildCurrentTimePacket();
        assertEquals(10, time.length);
        assertArrayEquals(new byte[]{0x4C, 0x42, (byte) 0x80}, Arrays.copyOf(time, 3));
        int sum = 0;
        for (int i = 2; i < 9; i++) {
            sum += time[i] & 0xFF;
        }
        // Byte 9 is the low 8 bits of bytes 2 to 8 summed, and byte 4 is the current month counted
        // from 1.
        assertEquals((byte) sum, time[9]);
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1, time[4]);
    }
}
