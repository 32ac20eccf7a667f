/*
 * Reads a channel name and a channel id from the installed APK. It scans the APK's zip entries for
 * the first one whose path starts with META-INF/mgchannel and splits that entry name on
 * underscores. The name is the second field and the id is the third. Either method returns an
 * empty string when no entry matches, the APK cannot be read, or the entry has fewer than three
 * fields.
 */
package com.ralvinex.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    public static String getChannelName(Context c) {
        return readChannelName(c,"mgchannel");
    }

    private static String readChannelName(Context context, String channelKey) {
        String channel = "";
        ZipFile zipFile = null;
        try {
            // sourceDir is the path of the base APK file, which is opened here as a plain zip
            // archive.
            String apkPath = context.getApplicationInfo().sourceDir;
            String key_name = "META-INF/" + channelKey;
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                // This is a prefix match, so only the first matching entry in zip order is used
                // and any later ones are ignored.
                if (entryName.startsWith(key_name)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Example: META-INF/mgchannel_abc_42 splits into META-INF/mgchannel, abc and 42, giving
        // the name abc. With no match, channel stays empty, split yields one element, and the
        // result is empty.
        String[] strings = channel.split("_");

        if (strings != null && strings.length >= 3) {
            return strings[1];
        }
        return "";
    }

    public static String getChannelId(Context c) {
        return readChannelId(c,"mgchannel");
    }

    private static String readChannelId(Context context, String channelKey) {
        String channel = "";
        ZipFile zipFile = null;
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            String key_name = "META-INF/" + channelKey;
            zipFile = new ZipFile(apkPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.startsWith(key_name)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] strings = channel.split("_");
        if (strings != null && strings.length >= 3) {
            // Uses the same split as the name reader; index 2 is the third field, for example 42
            // for META-INF/mgchannel_abc_42.
            return strings[2];
        }
        return "";
    }
}
