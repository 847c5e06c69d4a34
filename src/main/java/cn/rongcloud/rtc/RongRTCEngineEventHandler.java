/*
 * Base class for listeners of engine events. Connection changes, users joining and leaving, video
 * creation and destruction, whiteboard, device control, packet loss and screen sharing are
 * abstract, so every subclass must handle them. Audio levels, headset state and capture results
 * have empty default bodies, so a subclass overrides them only when it needs them. Loss rates and
 * state changes arrive as plain ints.
 */
package cn.rongcloud.rtc;

import java.util.HashMap;

public abstract class RongRTCEngineEventHandler {
    public void onAudioReceivedLevel(HashMap<String, String> audioLevel) {

    }

    public void onAudioInputLevel(String audioLevel) {

    }

    public void onNotifyHeadsetState(int HeadsetType, boolean isHeadsetBTON) {

    }

    public abstract void onConnectionStateChanged(int connectionState);

    public abstract void onUserJoined(String userId, String userName, RongRTCEngine.UserType userType, long mediaType, int state);

    public abstract void onNotifyUserVideoCreated(String userId, String userName, RongRTCEngine.UserType userType, long mediaType, int state);

    public abstract void onUserLeft(String userId);

    public abstract void onLeaveComplete(boolean isComplete);

    public abstract void onWhiteBoardURL(String url);

    public abstract void onControlAudioVideoDevice(int code);

    public abstract void onNotifyControlAudioVideoDevice(String userId, RongRTCEngine.RongRTCDeviceType deviceType, boolean open);

    public abstract void onNetworkSentLost(int lossRate);

    public abstract void onNetworkReceiveLost(int lossRate);

    public abstract void OnNotifyUserVideoDestroyed(String userId);

    public abstract void onNotifyCreateWhiteBoard(String userId);

    public abstract void onNotifySharingScreen(String userId, boolean isScreenSharing);

    /**
     * Empty by default, so a capture result is silently dropped unless a subclass overrides this.
     */
    public void onStartCaptureResult(int resultCode) {
        
    }
}
