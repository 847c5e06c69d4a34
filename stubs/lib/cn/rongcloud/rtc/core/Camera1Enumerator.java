/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

import java.util.Arrays;
import java.util.List;

/**
 * The device's cameras. The stand-in device has one front camera.
 */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT = "Camera 1, Facing front, Orientation 270";

    private final boolean captureToTexture;

    /**
     * This stub stores captureToTexture but never uses it; WebRTC uses it to choose capture into a
     * texture.
     */
    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        return Arrays.asList(new CameraEnumerationAndroid.CaptureFormat(640, 480, 30),
                new CameraEnumerationAndroid.CaptureFormat(1280, 720, 30));
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return isFrontFacing(deviceName) ? new Capturer(deviceName, eventsHandler) : null;
    }

    private static class Capturer implements CameraVideoCapturer {
        private final String name;
        private final CameraEventsHandler eventsHandler;
        private boolean capturing;
        private ManualVideoCapture observer;

        Capturer(String name, CameraEventsHandler eventsHandler) {
            this.name = name;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(name);
            }
            capturing = true;
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to");
            }
        }

        @Override
        public void setManualCaptureDataObserver(ManualVideoCapture observer) {
            this.observer = observer;
        }
    }
}
