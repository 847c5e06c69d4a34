/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core.voiceengine;

public class RongRTCAudioManager {
    private static boolean blacklistDeviceForOpenSLESUsage;

    /**
     * Keeps the audio path off OpenSL ES on this device.
     */
    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
