/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core.voiceengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.rongcloud.rtc.engine.context.RongRTCContext;

public class BuildInfo {
    /**
     * Whether the app may record audio, which a call needs.
     */
    public static boolean checkSelfPermission() {
        Context context = RongRTCContext.getContext();
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
