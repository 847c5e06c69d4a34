package cn.rongcloud.rtc.util;

import android.content.Context;

/**
 * Holds the application context for the app's RTC helpers. It leaves RongRTCContext.appContext
 * alone: RongRTCEngine.init sets that together with the signalling managers.
 */
public class RongRtcUtils {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, never an activity, so the static field holds no activity
        // alive.
        appContext = context.getApplicationContext();
    }
}
