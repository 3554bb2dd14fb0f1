/*
 * Answers whether this app's process is currently in the foreground, which decides between an
 * in-app dialog and a system notification.
 */
package com.zensario.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {


    /**
     *return        true only if app in foreground
     *
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list, the app counts as being in the background.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly like the package counts, so a separately named app
            // process never matches.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
