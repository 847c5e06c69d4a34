/*
 * Stand-in for the RTC engine's native media layer (a WebRTC build, no JVM version exists).
 */
package cn.rongcloud.rtc.core;

public class VideoTrack extends MediaStreamTrack {
    public VideoTrack(String id) {
        super(id);
    }

    @Override
    String kind() {
        return "video";
    }
}
