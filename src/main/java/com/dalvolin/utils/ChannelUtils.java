/*
 * Reads channel data from the app's own APK by scanning its zip entries for the first name that
 * begins with "META-INF/mgchannel" and splitting that name on underscores. getChannel returns the
 * second field and getChannelId the third, using the same scan. Read errors are printed and
 * treated as no match, so callers get "" and never an exception.
 */
package com.dalvolin.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {

    public static String getChannel(Context context) {
        return readChannelFromApk(context, "mgchannel");
    }

    private static String readChannelFromApk(Context context, String channelKeyPrefix) {
        // sourceDir is the path of the installed base APK, which is opened here as an ordinary zip
        // file.
        String packageResourcePath = context.getApplicationInfo().sourceDir;
        String filePrefix = "META-INF/" + channelKeyPrefix;
        String channel = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(packageResourcePath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                // Only the first matching entry counts; if there are several, the zip's entry
                // order decides.
                if (entryName.startsWith(filePrefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the zip after both success and failure, and errors on close
            // are only printed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: "META-INF/mgchannel_1001_25" splits into three parts, giving "1001". With no
        // match, channel is "", which splits into a single element, so "" is returned.
        String[] mgChannels = channel.split("_");
        return (mgChannels != null && mgChannels.length >= 3) ? mgChannels[1] : "";
    }

    public static String getChannelId(Context context) {
        return readChannelIdFromApk(context, "mgchannel");
    }

    private static String readChannelIdFromApk(Context context, String channelKeyPrefix) {
        String packageResourcePath = context.getApplicationInfo().sourceDir;
        String filePrefix = "META-INF/" + channelKeyPrefix;
        String channel = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(packageResourcePath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.startsWith(filePrefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] mgChannels = channel.split("_");
        // Same split as in readChannelFromApk, but the third field is taken: "25" for
        // "META-INF/mgchannel_1001_25".
        return (mgChannels != null && mgChannels.length >= 3) ? mgChannels[2] : "";
    }

}
