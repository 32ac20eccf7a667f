/*
 * Encrypts and decrypts strings with AES, using a key derived from the fixed SEED constant and
 * carrying the ciphertext as uppercase hex. getRawKey chooses the derivation by API level: from
 * Android P it asks KeyDerivation for 16 bytes, below that it seeds a SHA1PRNG SecureRandom and
 * lets KeyGenerator make a 128-bit key. Key or cipher failures make both public methods return an
 * empty string, but toByte throws on input that is not hex.
 */
package com.ralvinex.utils;

import android.os.Build;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
	 private static final String SEED="AES_SEED_PLACEHOLDER";
	 private static final String HEX="0123456789ABCDEF";

    /**
     * Returns null on any exception. API 24 to 27 use the CryptoProvider instance below, and M and
     * older look up the provider named "Crypto".
     */
    private static byte[] getRawKey(byte[] seed) {
        byte[] result = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = null;

            int sdkCode = Build.VERSION.SDK_INT;
            if (Build.VERSION_CODES.P <= sdkCode) {
                result = KeyDerivation.deriveKey(seed, 16);
            } else {
                if (Build.VERSION_CODES.M < sdkCode) {
                    sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
                } else {
                    sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
                }

                // Seeding before any output makes the generated key repeat on each call, so
                // decrypt gets the key encrypt used.
                sr.setSeed(seed);
                kgen.init(128, sr);
                SecretKey skey = kgen.generateKey();
                result = skey.getEncoded();
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }
	
	public static String decrypt(String content) {
        if ((content != null) && (!content.isEmpty())) {
            byte[] original = decrypt(getRawKey(SEED.getBytes()), toByte(content));
            // A null result from a bad key or failed cipher becomes an empty string; bytes are
            // decoded with the platform default charset.
            return original == null ? "" : new String(original);
        } else return "";
    }
	private static byte[] decrypt(byte[] raw, byte[] content) {
        try {
            SecretKeySpec key = new SecretKeySpec(raw, "AES");
            // Must match the transformation in encrypt, or decryption fails and returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }
	public static String encrypt(String content) {
        if ((content != null) && (!content.isEmpty())) {
            // toHex turns a null result from a failed encryption into an empty string.
            return toHex(encrypt(getRawKey(SEED.getBytes()), content.getBytes()));
        } else return "";
    }
	private static byte[] encrypt(byte[] raw, byte[] content) {
        try {
            SecretKeySpec key = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }
    }
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}
	public static byte[] toByte(String hexString) {
		// Two hex chars make one byte and a trailing odd char is ignored: "0AFF" gives {0x0A,
		// (byte) 0xFF}, since 255 becomes -1 as a byte.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// The shift sign-extends negative bytes, and the mask keeps only the nibble: (byte) 0xAB
		// is -85, -85 >> 4 is -6, and -6 & 0xF is 10, giving "A", then 0xAB & 0xF gives "B".
		sb.append(HEX.charAt(b >> 4 & 0xF)).append(HEX.charAt(b & 0xF));
	}
	
	/**
	 * Maps SecureRandom.SHA1PRNG to an implementation class under the provider name "Crypto";
	 * getRawKey uses it only on API levels 24 to 27.
	 */
	public static class CryptoProvider extends Provider {
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
	
}
