package com.belvalin.hs.healthcloud.patient.stat;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) decryption of Base64 text with a shared key; the first 8 bytes of the
 * key's UTF-8 form are used.
 */
public class CipherHelper {

    private final String key;

    public CipherHelper(String key) {
        this.key = key;
    }

    public byte[] decrypt(String base64) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
    }
}
