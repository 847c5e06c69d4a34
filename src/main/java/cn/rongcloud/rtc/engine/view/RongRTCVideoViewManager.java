package cn.rongcloud.rtc.engine.view;

import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.VideoTrack;

import java.util.HashMap;

/**
 * Pairs each user's video track with the view that renders it, in whichever order the two
 * arrive. The local camera is kept under localUserId.
 */
public class RongRTCVideoViewManager {
    private static final RongRTCVideoViewManager instance = new RongRTCVideoViewManager();

    /**
     * This field is public and mutable. Changing it after setLocalRender leaves the earlier view
     * under the old key.
     */
    public String localUserId = "local";

    private final HashMap<String, RongRTCVideoView> renders = new HashMap<>();
    private final HashMap<String, VideoTrack> tracks = new HashMap<>();

    public static RongRTCVideoViewManager getInstance() {
        return instance;
    }

    /**
     * The views render without a shared EGL context, so there is none to hand to the encoder.
     */
    public EglBase.Context getBaseContext() {
        return null;
    }

    public synchronized void setLocalRender(RongRTCVideoView view) {
        renders.put(localUserId, view);
        attach(localUserId);
    }

    public synchronized RongRTCVideoView getLocalRender() {
        return renders.get(localUserId);
    }

    public synchronized void setRemoteRender(RongRTCVideoView view, String userId) {
        renders.put(userId, view);
        attach(userId);
    }

    public synchronized void setVideoTrack(String userId, VideoTrack track) {
        tracks.put(userId, track);
        attach(userId);
    }

    /**
     * Runs after every put, so whichever of view and track arrives second does the binding. A new
     * track for the same user rebinds the view.
     */
    private void attach(String userId) {
        RongRTCVideoView view = renders.get(userId);
        VideoTrack track = tracks.get(userId);
        if (view != null && track != null) {
            view.setVideoTrack(track);
        }
    }

    public synchronized void releaseRender(String userId) {
        // The view is unbound from its track before it is dropped, so it stops rendering.
        tracks.remove(userId);
        RongRTCVideoView view = renders.remove(userId);
        if (view != null) {
            view.setVideoTrack(null);
        }
    }

    public synchronized void releaseAllRenders() {
        for (RongRTCVideoView view : renders.values()) {
            view.setVideoTrack(null);
        }
        renders.clear();
        tracks.clear();
    }
}
