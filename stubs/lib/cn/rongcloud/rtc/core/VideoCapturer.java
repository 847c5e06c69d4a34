/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * Anything that produces video frames for a VideoSource.
 */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;
}
