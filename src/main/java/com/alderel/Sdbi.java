/*
 * Encrypts and decrypts byte arrays in 8-byte blocks with a block cipher that works on 16-bit
 * words, mixing XOR, addition mod 65536 and multiplication mod 65537. Encryption pads the input,
 * expands the key with genEnckey and runs cip on each block. Decryption inverts that expanded key
 * with genDeckey, runs the same cip on each block and then strips the padding. byte2short and
 * short2byte convert between big-endian byte pairs and shorts at every step.
 */
package com.alderel;

public class Sdbi {
	private final int MAX_IM = 0x10001; 
	private final int MAX_TEXT_LEN = 2048; 
	private final int MAX_BLOCK_LEN = 4096; 
	private int outZeroLength = 0;
	
	public byte[] SDBIDecryptData(byte m[], byte k[]) throws Exception {
		// The ciphertext length must be a multiple of 8, or copying the last partial block throws.
		int mLen = m.length;//获取密文的长度
		byte [] text = new byte [mLen];
		int i = 0;
		byte decKey[] = getDecKey(k);//获取解密的密钥
		for(i = 0; i < mLen; i += 8){//每次解密八位字节
			byte by[] = new byte [8];
			System.arraycopy(m, i, by, 0, 8);
			System.arraycopy(sdbiOneRound(by, decKey), 0, text, i, 8);
		}
		// Data not produced by SDBIEncryptData with the same key can make unpadding throw here.
		text = unpadding(text);//返回逆补充过的明文
		return text;
	}
	/**
	 * 加密
	 * @param t 源数据
	 * @param k key 密钥
	 * @return 密文
	 */
	public byte[] SDBIEncryptData(byte t[], byte k[]){
		int i = 0;
		// Padding adds 1 to 8 bytes, so the ciphertext is a multiple of 8 and longer than the
		// input; for example, 16 input bytes become 24.
		t = padding(t);//规律化补充明文
		byte[] text = new byte [t.length];
		byte encKey[] = getEncKey(k);//获取加密的密钥
		for(i = 0; i < t.length; i += 8){//加密数据，每次加八位字节，若不足8位，进行规律补充
			byte[] x = new byte[8];
			System.arraycopy(t, i, x, 0, 8);
			System.arraycopy(sdbiOneRound(x, encKey), 0, text, i, 8);
		}
		return text;
	}

	public short[] byte2short(byte[] b){//byte数组转短整型
		int j = 0;
		int k = 0;
		short[] array = new short[b.length / 2];
		for(k = 0; k < array.length; k++){
			// Big-endian: bytes 0x12, 0x34 give 0x1234; an odd trailing byte is ignored.
			array[k] = (short) ((b[j] << 8) + (b[j + 1] & 0xff));
			j = j + 2;
		}
		return array;
	}
	/**
	 * Eight rounds use six subkeys each and a final transform uses four, so Key must hold at least
	 * 52 shorts (104 bytes) and X at least 8 bytes.
	 */
	byte[] cip(byte[] X, byte[] Key){//加密
		short o[] = new short [4];
		short x[] = byte2short(X);
		short k[] = byte2short(Key);
		short keyi = 0;
		short x1 = x[0];
		short x2 = x[1];
		short x3 = x[2];
		short x4 = x[3];
		short r = 0;
		while(r < 8){
			short t1 = mul(x1, k[keyi]);
			short t2 = (short) (x2 + k[keyi + 1]);
			short t3 = (short) (x3 + k[keyi + 2]);
			short t4 = mul(x4, k[keyi + 3]);
			short t220 = (short)((t1 ^ t3) & 0xffff);//转换成无符号的条件直接赋值就可以
			short t221 = mul(t220, k[keyi + 4]);
			short t221_2 = (short)((t2 ^ t4) & 0xffff);
			short t222 = (short)((t221_2 + t221) & 0xffff);
			short t223 = mul(t222, k[keyi + 5]);
			short t1_r = (short)((t221 + t223) & 0xffff);
			x1 = (short)((t1 ^ t223) & 0xffff);
			x4 = (short)((t4 ^ t1_r) & 0xffff);
			x3 = (short)((t1_r ^ t2) & 0xffff);
			// x2 and x3 are swapped every round, and the output step swaps them back by reading x3
			// into o[1] and x2 into o[2].
			x2 = (short)((t3 ^ t223) & 0xffff);
			keyi = (short) (keyi + 6);
			r = (short) (r + 1);
		}
		o[0] = mul(x1, k[keyi]);
		o[1] = (short) (x3 + k[keyi + 1]);
		o[2] = (short) (x2 + k[keyi + 2]);
		o[3] = mul(x4, k[keyi + 3]);
		byte[] res = short2byte(o);
		return res;
	}
	/**
	 * Fills 52 of the 64 slots from the 52 encryption subkeys in reverse round order, inverting
	 * multiplicative keys mod 65537 and negating additive ones; the last 12 slots stay zero.
	 */
	byte[] genDeckey(byte Ek[]){
		short dk[] = new short [64];
		short ek[] = byte2short(Ek);
		short i = 0;
		dk[i++] = inv(ek[48]);
		dk[i++] = (short) -ek[49];
		dk[i++] = (short) -ek[50];
		dk[i++] = inv(ek[51]);
		dk[i++] = ek[46];
		dk[i++] = ek[47];
		// j takes 40, 34, ..., 4 over the seven passes and is not lowered after the last one;
		// ek[0..3] are read separately afterwards.
		short j = 40;
		short r = 0;
		while(r < 7){
			dk[i++] = inv(ek[j + 2]);
			dk[i++] = (short) -ek[j + 4];
			dk[i++] = (short) -ek[j + 3];
			dk[i++] = inv(ek[j + 5]);
			dk[i++] = ek[j];
			dk[i++] = ek[j + 1];
			if(r != 6) j = (short) (j - 6);
			r = (short) (r + 1);
		}
		dk[i++] = inv(ek[0]);
		dk[i++] = (short) -ek[1];
		dk[i++] = (short) -ek[2];
		dk[i++] = inv(ek[3]);
		byte[] decKey = short2byte(dk);
		return decKey;
	}
	/**
	 * Only the first 16 key bytes are read, and shorter keys throw; 56 subkeys result, of which
	 * cip uses 52.
	 */
	byte[] genEnckey(byte Zhh[]){
		int j = 0;
		short ek[] = new short [8 + 6 * 8];
		short k[] = byte2short(Zhh);
		short i = 0;
		while(i < 8){
			ek[i] = k[i];
			i = (short) (i + 1);
		}
		i = 0;
		// 后续子密钥由前一组8个子密钥循环移位得到
		while(i < 6){
			// Word 1's low 7 bits followed by word 2's high 9 bits, so each new group is the
			// previous 128 bits rotated left by 25.
			ek[j + 8 + 0] = (short) ((ek[j + 1 + 0] << 9) | ((ek[j + 2 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 1] = (short) ((ek[j + 2 + 0] << 9) | ((ek[j + 3 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 2] = (short) ((ek[j + 3 + 0] << 9) | ((ek[j + 4 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 3] = (short) ((ek[j + 4 + 0] << 9) | ((ek[j + 5 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 4] = (short) ((ek[j + 5 + 0] << 9) | ((ek[j + 6 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 5] = (short) ((ek[j + 6 + 0] << 9) | ((ek[j + 7 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 6] = (short) ((ek[j + 7 + 0] << 9) | ((ek[j + 0 + 0] & 0xffff) >>> 7));
			ek[j + 8 + 7] = (short) ((ek[j + 0 + 0] << 9) | ((ek[j + 1 + 0] & 0xffff) >>> 7));
			i = (short) (i + 1);
			j = j + 8;
		}
		byte[] encKey = short2byte(ek);
		return encKey;
	}
	/**
	 * 获取解密的密钥
	 * @param k 密钥
	 * @return 解密的密钥
	 */
	byte[] getDecKey(byte k[]){
		// The decryption subkeys are derived from the expanded encryption subkeys, so those are
		// built first.
		return genDeckey(genEnckey(k));
	}
	/**
	 * 获取加密的密钥
	 * @param k 密钥
	 * @return 加密的密钥
	 */
	byte[] getEncKey(byte k[]){
		return genEnckey(k);
	}
	/**
	 * Extended Euclid on a and 65537 gives a's multiplicative inverse mod 65537; for a = 1 the
	 * first remainder is 0 and 1 is returned, and a = 0 returns 0.
	 */
	short inv(short a){
		int x = 0;
		int y = 0;
		if(a != 0){
			int t1 = a & 0xffff;
			int tm = 0x10001;
			y = 1;
			while(true){
				int r = tm % t1;
				int s = tm / t1;
				if(r == 0){
					if(y < 0) y = y + 0x10001;
					break;
				}
				tm = t1;
				t1 = r;
				r = x;
				x = y;
				y = r - s * y;
			}
		}
		return (short)y;
	}
	/**
	 * Multiplies mod 65537 with 0 standing for 65536; since 65536 ≡ -1, a zero operand gives 1
	 * minus the other.
	 */
	short mul(short a, short b){
		short r = 0;
		if(a == 0) r = (short) (1 - (b & 0xffff));	
		else if(b == 0) r = (short) (1 - (a & 0xffff));
		else{
			int prod = ((a & 0xffff) * (b & 0xffff)); 
			short low = (short) (prod & 0xffff);
			short high = (short) (prod >>> 16);
			int m = (high & 0xffffff);
			int n = (low & 0xffffff);
			// Low minus high reduces the product mod 65537: 0x8000 × 2 = 0x10000 gives low 0, high
			// 1, 0 - 1 = -1, plus 1 because low < high, so 0, meaning 65536.
			r = (short) (n - m);
			if(n < m){
				r = (short) (r + 1);
			}
		}
		return r;
	}
	byte[] padding(byte m[]){
		int mLen = m.length;//获取明文的长度
		// supLen is 1 to 8, never 0: a 5-byte input gets 01 00 00, and an 8-byte input gets a full
		// block of 01 and seven zeros.
		int supLen = 8 - (mLen % 8);//对数据进行补充的长度（8 的倍数）
		byte[] temp = new byte[mLen + supLen];
		byte[] sup = new byte[supLen];
		sup[0] = 0x01;//第一位字节为0x01
		int i = 1;
		while(i < sup.length){//其余的都为0x00
			sup[i] = 0x00;
			i++;
		}
		System.arraycopy(m,0,temp,0,mLen);//源数组，源数组的起始位置，目标数组，目标数组起始位置，长度
		System.arraycopy(sup,0,temp,mLen,supLen);
		return temp;
	}
	byte[] sdbiOneRound(byte[] t, byte[] k){
		byte[] y = cip(t, k);//加密并返回数据
		return y;
	}
	public byte[] short2byte(short s[]){
		int j = 0;
		byte[] b = new byte[s.length * 2];
		int k = 0;
		while(k < s.length){
			// High byte first, matching byte2short.
			b[j++] = (byte) ((s[k] & 0xffff) >>> 8);
			b[j++] = (byte) (s[k]);
			k++; 
		}
		return b;
	}
	/**
	 * Scans back from the last byte for 0x01 and drops it and everything after; skipped bytes are
	 * not checked for being zero, and the eighth non-0x01 byte from the end throws.
	 */
	byte[] unpadding(byte m[]) throws Exception{
		int count = 0;
		int mlen = m.length - 1;
		while(true){
			if(m[mlen] != 0x01){
				mlen--;
				count++;
				if(!(count < 8)){
					throw new Exception("解密错误");
				}
			}else{
				break; 
			}
		}
		byte[] t = new byte[mlen];
		System.arraycopy(m, 0, t, 0, mlen);
		return t;
	}
}
