/*
 * Converts a map of account beans to a string with Java serialization and back. ISO-8859-1 maps
 * each byte to one char and back, so the bytes survive the trip through a String, and URL encoding
 * leaves only ASCII characters; deserialize undoes the two steps in reverse order.
 */
package com.ralvinex.utils;

import android.util.Log;

import com.ralvinex.bean.AccountBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class MapSerializer {
    public static String serialize(Map<String, AccountBean> map)
            throws IOException {

        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        bo = new ByteArrayOutputStream();
        oo = new ObjectOutputStream(bo);
        oo.writeObject(map);
        String serStr = URLEncoder.encode(bo.toString("ISO-8859-1"), "UTF-8");
        oo.close();
        bo.close();
        Log.d("serial", "serialize str length =" + serStr.length());
        return serStr;
    }

    public static Map<String, AccountBean> deserialize(String strMap)
            throws IOException, ClassNotFoundException {
        String redStr = URLDecoder.decode(strMap, "UTF-8");
        ByteArrayInputStream bi = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
        ObjectInputStream oi = new ObjectInputStream(bi);
        // The cast is unchecked, so a stream holding another map type fails only when an entry is
        // later used as an AccountBean.
        Map<String, AccountBean> map = (Map<String, AccountBean>) oi.readObject();
        oi.close();
        bi.close();
        return map;
    }
}
