package com.alderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

/** Sdbi block encryption. */
public class SdbiTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void encryptThenDecryptGivesTheInputBack() throws Exception {
        byte[] plain = "身份证 310101199001011234".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = new Sdbi().SDBIEncryptData(plain, KEY);
        assertEquals(0, cipher.length % 8);
        assertFalse(Arrays.equals(Arrays.copyOf(cipher, plain.length), plain));
        assertArrayEquals(plain, new Sdbi().SDBIDecryptData(cipher, KEY));
    }

    @Test
    public void aBlockWithoutPaddingIsRefused() {
        // Eight zero bytes are padded into a second block; the first block alone decrypts to zeros,
        // which hold no 0x01 padding mark.
        byte[] cipher = new Sdbi().SDBIEncryptData(new byte[8], KEY);
        try {
            new Sdbi().SDBIDecryptData(Arrays.copyOf(cipher, 8), KEY);
            fail("bad padding accepted");
        } catch (Exception e) {
            assertEquals("解密错误", e.getMessage());
        }
    }
}
