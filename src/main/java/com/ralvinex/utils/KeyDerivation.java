package com.ralvinex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key bytes drawn from a seed: SHA-1 blocks of the seed followed by an 8-byte big-endian counter
 * from 0.
 */
public class KeyDerivation {

    public static byte[] deriveKey(byte[] seed, int keyLength) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] key = new byte[keyLength];
        int filled = 0;
        for (long counter = 0; filled < keyLength; counter++) {
            sha1.update(seed);
            for (int shift = 56; shift >= 0; shift -= 8) {
                sha1.update((byte) (counter >>> shift));
            }
            byte[] block = sha1.digest();
            int n = Math.min(block.length, keyLength - filled);
            System.arraycopy(block, 0, key, filled, n);
            filled += n;
        }
        return key;
    }
}
