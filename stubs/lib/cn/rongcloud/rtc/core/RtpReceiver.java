/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * Receiving end of one remote track; the engine only names the type.
 */
public class RtpReceiver {
}
