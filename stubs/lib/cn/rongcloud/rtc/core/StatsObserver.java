/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
