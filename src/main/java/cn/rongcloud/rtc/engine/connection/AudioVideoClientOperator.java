package cn.rongcloud.rtc.engine.connection;

/**
 * Operations on the local media of a call.
 */
interface AudioVideoClientOperator {
    void hangup();

    void switchCamera();

    void switchSpeaker(boolean isOn);

    void muteAudio(boolean muted);

    void muteVideo(boolean muted);

    /**
     * Returns the connection used for the remote user with this userID.
     */
    RongRTCConnectionClient getRongRTCConnection(String userID);
}
