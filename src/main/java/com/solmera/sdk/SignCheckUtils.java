/*
 * Compares the MD5 hex digest of the app's first signing certificate with a fixed expected value
 * and closes the app when they differ. CheckSign calls getSign, which reads the package signatures
 * and hashes one of them with MD5.
 */
package com.solmera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class SignCheckUtils {

    /**
     * The expected digest is written as 32 lower-case hex characters, the form MD5 returns.
     */
    static String SIGN = "5cc8aac39a076436243e690a7160ad06";

    public static void CheckSign(Activity activity) {
        String sign = getSign(activity);
        if (!sign.equals(SIGN)) {
            SdkManager.log("签名不一致");
            activity.finish();
            // Ends the whole process after finishing the activity, so the success log below is not
            // reached on a mismatch.
            System.exit(0);
        }
        SdkManager.log("签名校验通过");
    }

    public static String getSign(Context context) {
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] signBytes = null;

            // Takes the first signature whose bytes are non-null; GET_SIGNATURES makes the package
            // info carry the signing certificates.
            for (int i = 0; i < packageInfo.signatures.length; i++) {
                signBytes = packageInfo.signatures[i].toByteArray();
                if (signBytes != null) {
                    break;
                }
            }
            return MD5(signBytes);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String MD5(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(input);
            byte[] bytes = md.digest();

            StringBuffer buffer = new StringBuffer();
            for (int offset = 0; offset < bytes.length; offset++) {
                int i = bytes[offset];
                // Converts the signed byte to 0..255, so -1 becomes 255 (ff); values below 16 get
                // a leading 0, so each byte yields exactly two hex digits.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buffer.append("0");
                buffer.append(Integer.toHexString(i));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
