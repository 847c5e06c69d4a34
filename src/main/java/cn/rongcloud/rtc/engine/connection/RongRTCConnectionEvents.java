/*
 * Callbacks a connection raises, each tagged with the remote user ID it concerns. They cover the
 * local SDP and ICE candidates to signal, ICE state changes, closing, stats and errors.
 */
package cn.rongcloud.rtc.engine.connection;

import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsReport;

/**
 * What a connection reports about one remote user.
 */
public interface RongRTCConnectionEvents {
    void onLocalDescription(String userID, SessionDescription sdp);

    void onIceCandidate(String userID, IceCandidate candidate);

    void onIceCandidatesRemoved(String userID, IceCandidate[] candidates);

    void onIceConnected(String userID);

    void onIceDisconnected(String userID);

    void onRongRTCConnectionClosed(String userID);

    void onRongRTCConnectionStatsReady(String userID, StatsReport[] reports);

    void onRongRTCConnectionError(String userID, String description);
}
