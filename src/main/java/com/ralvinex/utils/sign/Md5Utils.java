/*
 * Hashes strings to lowercase hex MD5 and builds the sorted key=value string that SignUtils feeds
 * into its signature.
 */
package com.ralvinex.utils.sign;

import android.text.TextUtils;

import com.ralvinex.utils.Logger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * md5加密
 */
public class Md5Utils {
	/***
	 * md5加密16进制
	 * */
	public static final String md5(final String s) {
	    final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	    try {
	        // getBytes without a charset uses the platform default, so non-ASCII input is hashed
	        // in that encoding.
	        byte[] btInput = s.getBytes();
	        MessageDigest mdInst = MessageDigest.getInstance("MD5");
	        mdInst.update(btInput);
	        byte[] md = mdInst.digest();
	        int j = md.length;
	        char str[] = new char[j * 2];
	        int k = 0;
	        for (int i = 0; i < j; i++) {
	            byte byte0 = md[i];
	            // High nibble then low: a byte 0xA5 writes 'a' then '5', giving 32 characters for
	            // the 16-byte digest.
	            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
	            str[k++] = hexDigits[byte0 & 0xf];
	        }
	        return new String(str);
	    } catch (Exception e) {
	        return null;
	    }
	}



	/**
     * 把params参数按照a-b-c-d-e.........排序
     *
     * @param signmap
     * @return
     */
    public static String buildSignString(Map<String, String> signmap) {

        //拼装字符串
        List<String> keys = new ArrayList<String>();
        try {
            Iterator<String> it = signmap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String str = key + "=" + signmap.get(key);
                keys.add(str);
            }
            // Sorting whole "key=value" strings orders them by key: {b:2, a:1} gives "a=1&b=2",
            // and because '=' sorts before letters, key a comes before key ab.
            Collections.sort(keys);
            String str = TextUtils.join("&", keys);
            Logger.d("str---->"+str);
            return str;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as one from a null map, yields an empty string.
        return "";

    }
}
