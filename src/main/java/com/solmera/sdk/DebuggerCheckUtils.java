/*
 * Stops the app when its ApplicationInfo carries the debuggable flag: CheckDebugger finishes the
 * given activity and exits the process, using isDebuggable to test the flag bit.
 */
package com.solmera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebuggerCheckUtils {
    public static void CheckDebugger(Activity curActivity) {
        boolean isAppDebug = DebuggerCheckUtils.isDebuggable(curActivity);
        if (isAppDebug) {
            SdkManager.log("Manifest中被声明debuggable");
            curActivity.finish();
            System.exit(0);
        }
    }

    public static boolean isDebuggable(Context context) {

        boolean debuggable = false;

        try {

            ApplicationInfo ai = context.getApplicationInfo();
            int appFlags = ai.flags;
            // FLAG_DEBUGGABLE is a single bit, so a nonzero mask means the app is marked
            // debuggable; any exception leaves the result false.
            if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }
}
