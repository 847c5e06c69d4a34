/*
 * Stand-in for the RTC engine's native video renderer (a GL surface fed by WebRTC).
 */
package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.view.SurfaceView;

import cn.rongcloud.rtc.core.VideoTrack;

/**
 * The view a user's video is drawn in. The stand-in keeps the track it is given; with no frames
 * to draw it shows its background.
 */
public class RongRTCVideoView extends SurfaceView {
    private VideoTrack videoTrack;
    private boolean mirror;

    public RongRTCVideoView(Context context) {
        super(context);
    }

    /**
     * Stored only; the engine's view mirrors the frames it draws.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setVideoTrack(VideoTrack track) {
        videoTrack = track;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }
}
