/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * Capturer fed by another capturer's frames instead of a camera.
 */
public class ManualVideoCapture implements VideoCapturer {
    private boolean capturing;

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }
}
