/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

public class EglBaseManager {
    /**
     * The stand-in renders without EGL contexts, so none is left to release.
     */
    public static void releaseAll() {
    }
}
