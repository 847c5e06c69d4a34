/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * The microphone as a source of audio tracks.
 */
public class AudioSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
