/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * Capturer fed with frames that the application sends (RongRTCVideoSender) instead of a camera.
 */
public class SenderVideoCapture implements CameraVideoCapturer {
    private boolean capturing;
    private long frames;
    private ManualVideoCapture observer;

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    /**
     * Frames come from the application, so there is no other camera to switch to.
     */
    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        if (handler != null) {
            handler.onCameraSwitchError("frames come from the application, not a camera");
        }
    }

    @Override
    public void setManualCaptureDataObserver(ManualVideoCapture observer) {
        this.observer = observer;
    }

    public void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation) {
        // Only counts the frame; the engine's capturer passes frames on to its source.
        if (capturing) {
            frames++;
        }
    }

    public void onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
        if (capturing) {
            frames++;
        }
    }
}
