/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * Frames of a capturer, scaled to the output format asked for.
 */
public class VideoSource {
    private final VideoCapturer capturer;
    private int width;
    private int height;
    private int fps;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    /**
     * Stored only; the engine scales frames to this format.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void dispose() {
        try {
            capturer.stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
