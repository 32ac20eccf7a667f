package com.ralvinex.utils;

import com.ralvinex.utils.sign.Md5Utils;

import java.util.Map;

public class FileNameUtils {

    /**
     * md5 of the key followed by the sorted k=v&k=v parameters.
     */
    public static String getSign(Map<String, String> params, String key) {
        return Md5Utils.md5(key + Md5Utils.buildSignString(params));
    }

    /**
     * Replaces the characters a file name cannot hold.
     */
    public static String sanitize(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
