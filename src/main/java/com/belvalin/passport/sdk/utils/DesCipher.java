/*
 * Encrypts strings with DES into lowercase hex text and decrypts that hex back, using one key
 * shared by an encrypt Cipher and a decrypt Cipher set up in the constructor. The key string's
 * bytes are cut or zero-padded to eight bytes. encrypt throws on failure, while decrypt turns any
 * failure into null.
 */
package com.belvalin.passport.sdk.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用DES加密和解密数据的工具类
 */
public final class DesCipher {

	/**
	 * 默认的密钥
	 */
	private static String defaultKey = "smmail";
	/**
	 * 加密的Cipher
	 */
	private Cipher encryptCipher = null;

	/**
	 * 解密的Cipher
	 */
	private Cipher decryptCipher = null;

	/**
	 * 通过一个默认的密钥字符串生成一个Cipher
	 * 
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		this(defaultKey);
	}

	/**
	 * 通过一个密钥字符串生成一个Cipher
	 * 
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	public DesCipher(String strKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		// 需要填充Key
		Key key = buildKey(strKey.getBytes());
		// Plain "DES" leaves mode and padding to the provider's defaults; both ciphers use the
		// same name and key so they agree.
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	/**
	 * DES needs exactly 8 key bytes: a 3-byte key such as "abc" gets five zero bytes appended, and
	 * any bytes past the eighth are dropped.
	 */
	private static Key buildKey(byte[] key) {
		int len = 8;
		byte[] buffer = new byte[len];

		for (int i = 0; (i < key.length) && (i < len); i++) {
			buffer[i] = key[i];
		}

		return new SecretKeySpec(buffer, "DES");
	}

	/**
	 * Reads two hex characters per byte, so "0aff" becomes {10, -1}; odd-length or non-hex input
	 * throws, and decrypt catches that.
	 */
	private static byte[] hexToBytes(String str) {
		byte[] bytes = str.getBytes();
		int len = bytes.length / 2;
		byte[] b = new byte[len];
		int bvalue;
		for (int j = 0; j < bytes.length; j += 2) {
			String item = new String(bytes, j, 2);
			bvalue = Integer.parseInt(item, 16);
			b[j / 2] = (byte) bvalue;
		}
		return b;
	}

	/**
	 * 加密字符串，将加密后的数据转换为字符穿输出
	 * 
	 * @param str
	 *            加密的字符串
	 * @return 加密后的字符串
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public final String encrypt(String str) throws BadPaddingException, IllegalBlockSizeException {
		// 编码
		byte[] bytes = str.getBytes();
		// 开始加密
		byte[] bytesEncrypt = encryptCipher.doFinal(bytes);
		// 编码
		int len = bytesEncrypt.length;
		StringBuffer temp = new StringBuffer(2 * len);
		for (int i = 0; i < len; i++) {
			int byteValue = bytesEncrypt[i];
			// Java bytes are signed; adding 0x100 maps -1 to 255 so it prints as "ff".
			while (byteValue < 0) {
				byteValue += 0x100;
			}
			// Pads single digits, so 5 prints as "05" and every byte takes exactly two characters,
			// which hexToBytes relies on.
			if (byteValue < 0x10) {
				temp.append("0");
			}
			temp.append(Integer.toString(byteValue, 16));
		}
		return temp.toString();
	}

	/**
	 * 解密字符穿，并将解密后的数据转换为字符串
	 * 
	 * @param str
	 *            解密的字符串
	 * @return 解密后的字符串
	 */
	public final String decrypt(String str) {
		String result = "";
		try {
			// 编码
			byte[] bytes = hexToBytes(str);
			// 开始解密
			byte[] bytesDecrypt = decryptCipher.doFinal(bytes);

			result = new String(bytesDecrypt);
		} catch (Exception e) {
			// Bad hex, a wrong key and bad padding all end here, so callers must handle a null
			// result.
			return null;
		}
		return result;
	}

}// end common class
