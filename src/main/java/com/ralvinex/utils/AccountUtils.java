package com.ralvinex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The companion app offered on exit: the download dialogs save it as Download/mgbox.apk.
 */
public class AccountUtils {

    /**
     * True when the app in the downloaded mgbox.apk is installed; false while there is no such file.
     */
    public static boolean isAppInstalled(Context context) {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mgbox.apk");
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = apk.exists() ? pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0) : null;
        if (archive == null) {
            return false;
        }
        try {
            pm.getPackageInfo(archive.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The download is offered unless the player asked not to be reminded today.
     */
    public static boolean isDownloadEnabled(Context context) {
        return !TextUtils.equals(PreferenceUtils.getNotifyDate(context), today());
    }

    public static void markNoReminder(Context context) {
        PreferenceUtils.setNotifyDate(context, today());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
