/*
 * Static helpers for Triple DES decryption, MD5 hashing, RSA encryption and decryption in blocks,
 * and RSA signing and verification. RSA keys are loaded from Base64 PKCS#8 data, PKCS#12 stores or
 * X.509 certificates, and key text is decoded with Android's Base64.DEFAULT. The String-keyed
 * overloads parse the key and then delegate to the PublicKey or PrivateKey overloads. Many
 * failures surface as an unchecked SecurityException carrying the original message.
 * getPrivateKeyFromStore instead rethrows its checked exceptions without declaring them.
 */
package com.garlator.dyrz.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SSLUtils {

    /**
     * The 8-byte IV matches the 8-byte DESede block size that CBC mode requires; another length
     * makes cipher.init throw InvalidAlgorithmParameterException.
     */
    private static final String iv = "01234567";
    private static final String encoding = "utf-8";

    /**
     * 密钥算法
     */
    private static final String ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * des3 解密
     *
     * @param key 密钥
     * @param src 密文
     * @return
     */
    public static String des3decode(String key, String src) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key is built from the characters of the MD5 hex string, not from the raw digest.
        // DESedeKeySpec uses its first 24 bytes and throws InvalidKeyException if fewer are
        // available.
        String key1 = getMD5(key);
        DESedeKeySpec desKeySpecTemp = new DESedeKeySpec(key1.getBytes());
        SecretKey key2 = SecretKeyFactory.getInstance("desede").generateSecret(desKeySpecTemp);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key2, ips);

        // src must be Base64 of ciphertext made with the same derived key and IV; a wrong key or
        // corrupted data usually fails with BadPaddingException in doFinal.
        byte[] byteSrc = Base64.decode(src, Base64.DEFAULT);
        byte[] result = cipher.doFinal(byteSrc);

        return new String(result, encoding);
    }


    private static String getAlgorithms(boolean rsa2) {
        return (rsa2 ? SIGN_SHA256RSA_ALGORITHMS : SIGN_ALGORITHMS);
    }

    /**
     * MD5 算法
     *
     * @param content 明文
     * @return
     */
    public static String getMD5(String content) {
        String ret = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            // Signum 1 keeps the digest positive. toString(16) gives lowercase hex without leading
            // zeros, so the string has at most 32 characters and fewer when the digest begins with
            // zero bits.
            ret = new BigInteger(1, md5.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // There is no way, in practice, to run a JVM of which
            // the implementation does not support MD5.
        }
        return ret;
    }

    public static PrivateKey getPrivateKeyFromStore(String content, String pwd) {
        try {
            try {
                byte[] decoded = Base64.decode(content, Base64.DEFAULT);
                ByteArrayInputStream stream = new ByteArrayInputStream(decoded);
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(stream, pwd.toCharArray());

                Enumeration<String> aliases = store.aliases();
                String keyAlias = "";
                // Only the first alias in the store is read, and the same password opens both the
                // store and the key entry.
                if (aliases.hasMoreElements()) {
                    keyAlias = aliases.nextElement();
                }

                PrivateKey key = (PrivateKey) store.getKey(keyAlias, pwd.toCharArray());
                return key;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Non-IO failures are wrapped as CertificateException. The outer catch then
                // rethrows every Throwable through sneakyThrow, so callers receive checked
                // exceptions although the method declares none.
                throw new CertificateException(e.getMessage(), e);
            }
        } catch (Throwable t) {
            // checked exceptions are passed on without being declared
            throw SSLUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    public static PublicKey getPublicKeyFormCert(String data) throws IOException, CertificateException {
        CertificateFactory f = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
        X509Certificate certificate = (X509Certificate) f.generateCertificate(inputStream);
        inputStream.close();
        return certificate.getPublicKey();
    }


    public static byte[] privateKeyDec(PrivateKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            // Each RSA ciphertext block is exactly the modulus size, so input is consumed in
            // keyLength-byte steps. With a 2048-bit key that is 256 bytes, and 512 bytes of input
            // decrypt as two blocks whose plaintexts are concatenated. The input length therefore
            // has to be a multiple of the block size.
            int keyLength = ((RSAPrivateKey) key).getModulus().bitLength() / 8;
            int dataLength = data.length;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int offset = 0;
            int i = 0;
            while (dataLength - offset > 0) {
                byte[] temp;
                if (dataLength - offset > keyLength) {
                    temp = cipher.doFinal(data, offset, keyLength);
                } else {
                    temp = cipher.doFinal(data, offset, dataLength - offset);
                }
                outputStream.write(temp, 0, temp.length);
                i++;
                offset = i * keyLength;
            }
            byte[] decData = outputStream.toByteArray();
            outputStream.close();
            return decData;

        } catch (Exception e) {
            throw new SecurityException(e.getMessage());
        }
    }

    public static byte[] privateKeyDec(byte[] data, String keyContent) {
        try {
            byte[] decoded = Base64.decode(keyContent, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decoded);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PrivateKey privateK = keyFactory.generatePrivate(keySpec);

            return privateKeyDec(privateK, data);
        } catch (Exception e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }

    public static byte[] privateKeyDec(byte[] data, String p12, String pwd) {
        PrivateKey key = getPrivateKeyFromStore(p12, pwd);

        return privateKeyDec(key, data);
    }


    public static byte[] publicKeyEnc(String keyContent, byte[] data) throws IOException, CertificateException {
        // keyContent is a Base64 X.509 certificate, not a bare public key; only the certificate's
        // public key is used.
        PublicKey publicKey = getPublicKeyFormCert(keyContent);

        return publicKeyEnc(publicKey, data);
    }

    public static byte[] publicKeyEnc(PublicKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int keyLength = ((RSAPublicKey) key).getModulus().bitLength();
            int dataLength = data.length;

            // PKCS#1 v1.5 padding takes 11 bytes per block, so each plaintext chunk holds the
            // modulus bytes minus 11. With a 2048-bit key a chunk is 245 bytes, and 500 bytes of
            // input become chunks of 245, 245 and 10, giving three 256-byte blocks, 768 bytes in
            // all.
            keyLength = keyLength / 8 - 11;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] temp;
            int offset = 0;
            int i = 0;
            while (dataLength - offset > 0) {
                if (dataLength - offset > keyLength) {
                    temp = cipher.doFinal(data, offset, keyLength);
                } else {
                    temp = cipher.doFinal(data, offset, dataLength - offset);
                }
                outputStream.write(temp, 0, temp.length);
                i++;
                offset = i * keyLength;
            }
            byte[] encData = outputStream.toByteArray();
            outputStream.close();
            return encData;

        } catch (Exception e) {
            throw new SecurityException(e.getMessage());
        }
    }

    public static String sign(String content, String privateKey, boolean rsa2) {
        try {
            // rsa2 picks SHA256WithRSA, otherwise SHA1WithRSA. The content is signed as UTF-8
            // bytes, and the result is encoded with Base64.DEFAULT, which inserts line breaks.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature.getInstance(getAlgorithms(rsa2));

            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();

            return Base64.encodeToString(signed, Base64.DEFAULT);
        } catch (Exception e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }

    public static byte[] sign(byte[] data, String keyContent) {
        try {
            byte[] decoded = Base64.decode(keyContent, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decoded);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PrivateKey privateK = keyFactory.generatePrivate(keySpec);

            // keyContent is Base64 PKCS#8 key data; the signature is returned as raw bytes, not
            // Base64.
            return sign(data, privateK, "SHA256withRSA");
        } catch (Exception e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }

    public static byte[] sign(byte[] data, String p12, String pwd) {
        PrivateKey key = getPrivateKeyFromStore(p12, pwd);

        return sign(data, key, "SHA256withRSA");
    }

    /**
     * Any failure here, including an unknown algorithm name or an unsuitable key, becomes a
     * SecurityException.
     */
    public static byte[] sign(byte[] data, PrivateKey key, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }

    public static boolean verifySign(String algorithm, PublicKey publicKey, byte[] sign, byte[] data) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(publicKey);
            signature.update(data);

            // A signature that does not match returns false; only errors such as a bad key or a
            // malformed signature reach the catch.
            return signature.verify(sign);

        } catch (Exception e) {
            e.printStackTrace();
            throw new SecurityException(e.getMessage());
        }
    }

    public static boolean verifySign(String keyContent, byte[] sign, byte[] data) throws IOException, CertificateException {
        PublicKey key = getPublicKeyFormCert(keyContent);

        // Verification always uses SHA256withRSA, matching the byte[] sign overloads.
        return verifySign("SHA256withRSA", key, sign, data);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
