/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

/**
 * A camera as a video capturer.
 */
public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    interface CameraEventsHandler {
        void onCameraOpening(String cameraName);
    }

    void switchCamera(CameraSwitchHandler handler);

    /**
     * Also hands every captured frame to the given capturer (the small stream).
     */
    void setManualCaptureDataObserver(ManualVideoCapture observer);
}
