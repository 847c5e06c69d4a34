/*
 * Stand-in for AndroidUtilCode 1.x (com.blankj:utilcode, package com.blankj.utilcode.utils), which the
 * Maven registry does not serve: only the members this app calls.
 */
package com.blankj.utilcode.utils;

import android.util.Log;

/**
 * Logs to logcat under one tag, from the level given to init on; nothing is written while the
 * switch is off.
 */
public class LogUtils {
    private static boolean logSwitch = true;
    private static char logFilter = 'v';
    private static String tag = "LogUtils";

    /**
     * log2FileSwitch is ignored here; AndroidUtilCode then also logs to a file.
     */
    public static void init(boolean logSwitch, boolean log2FileSwitch, char logFilter, String tag) {
        LogUtils.logSwitch = logSwitch;
        LogUtils.logFilter = logFilter;
        LogUtils.tag = tag;
    }

    public static void d(String tag, Object msg) {
        log(tag, String.valueOf(msg), 'd');
    }

    public static void e(Object msg) {
        log(tag, String.valueOf(msg), 'e');
    }

    private static void log(String tag, String msg, char type) {
        if (!logSwitch || "vdiwe".indexOf(type) < "vdiwe".indexOf(logFilter)) {
            return;
        }
        if (type == 'e') {
            Log.e(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }
}
