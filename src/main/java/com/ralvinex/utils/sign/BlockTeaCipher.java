/*
 * Encrypts bytes with a block cipher over 32-bit little-endian words. The text is packed into ints
 * with its byte length appended as a final word, the key is forced to 16 bytes, and mixing rounds
 * run over the whole array. The output is all the words as bytes, not cut back to the stored
 * length.
 */
package com.ralvinex.utils.sign;

import java.io.UnsupportedEncodingException;

public final class BlockTeaCipher {

	private static int mix(int sum, int y, int z, int p, int e, int[] key) {
		return ((sum ^ y) + (key[(p & 3) ^ e] ^ z)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
	}

	public static final byte[] encrypt(String text, String keyText) {
		byte[] plain = null;
		byte[] key = null;
		byte[] e = null;

		try {
			plain = text.getBytes("UTF-8");
			key = keyText.getBytes("UTF-8");
			e = encryptBytes(plain, key);
		} catch (UnsupportedEncodingException ex) {
			e = null;
		}

		return e;
	}

	// 密钥补齐或截断为16字节
	private static byte[] padKey(byte[] key) {
		byte[] padded;
		int size = 16;
		// Shorter keys get zero bytes appended and longer ones lose everything past byte 16; a key
		// of exactly 16 bytes is used as it is.
		if (key.length == size) {
			padded = key;
		} else {
			padded = new byte[size];
			if (key.length < size) {
				System.arraycopy(key, 0, padded, 0, key.length);
			} else {
				System.arraycopy(key, 0, padded, 0, size);
			}
		}
		return padded;
	}

	public static final byte[] encryptBytes(byte[] data, byte[] key) {
		byte[] e = null;
		if (data.length != 0) {
			// Example: 5 bytes pack into 2 words plus the length word, 3 ints, which encrypt into
			// 12 output bytes; empty input comes back unchanged.
			e = toBytes(btea(toInts(data, true), toInts(padKey(key), false)), false);
		} else {
			e = data;
		}
		return e;
	}

	private static byte[] toBytes(int[] ints, boolean withLength) {
		byte[] bs = null;
		int len = ints.length << 2;
		if (withLength) {
			int n = ints[ints.length - 1];
			len -= 4;
			// The stored length must fall within the last word's 4 bytes: with 3 ints, len is 8
			// and only values 5 to 8 pass.
			if ((n >= (len - 3)) && (n <= len)) {
				len = n;
			} else {
				bs = null;
				return bs;
			}
		}

		bs = new byte[len];
		int k = 0;
		while (k < len) {
			bs[k] = (byte) (ints[k >>> 2] >>> ((k & 3) << 3));
			k++;
		}
		return bs;
	}

	private static int[] toInts(byte[] data, boolean withLength) {
		int n = 0;
		int length = 0;
		if ((data.length & 3) == 0) {
			length = data.length >>> 2;
		} else {
			length = (data.length >>> 2) + 1;
		}

		int[] vv = null;

		if (withLength) {
			vv = new int[length + 1];
			vv[length] = data.length;
		} else {
			vv = new int[length];
		}

		while (n < data.length) {
			// Byte n goes into word n/4 at bit offset 8*(n%4), so the first byte lands in the
			// lowest bits.
			vv[n >>> 2] = (vv[n >>> 2] | ((data[n] & 255) << ((n & 3) << 3)));
			n++;
		}
		return vv;
	}

	private static int[] btea(int[] v, int[] k) {
		final int delta = 0x9e3779b9;
		final int n = v.length;
		final int n_1 = n - 1;
		final int zu2 = 52;
		// From encryptBytes, non-empty data plus the length word always gives at least 2 words.
		if (n_1 < 1) {
			return v;
		}
		int y, p;
		// Fewer words get more passes: 3 words run 52/3+6 = 23 rounds.
		int rounds = zu2 / n + 6;
		int z = v[n_1];
		int sum = 0;
		do {
			sum += delta;
			int e = (sum >>> 2) & 3;
			for (p = 0; p < n_1; p++) {
				y = v[p + 1];
				z = v[p] += mix(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n_1] += mix(sum, y, z, p, e, k);
		} while (--rounds > 0);
		return v;
	}
	
	
	public static final String encryptHex(String text, String key) {
		byte[] encrypted = encrypt(text, key);
		String result;
		if (encrypted == null) {
			result = null;
		} else {
			result = ByteEncoder.encode(encrypted);
		}
		return result;
	}
}
