/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

import java.util.List;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
