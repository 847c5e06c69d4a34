/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

public class CameraEnumerationAndroid {

    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int framerate;

        public CaptureFormat(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }
    }
}
