/*
 * Callback contract through which the signalling layer reports to its listener. It covers channel
 * membership, SDP and ICE exchange, role and talk-type changes, screen sharing and managed or
 * applied actions. The membership, channel-close, SDP, offer and ICE callbacks declare throws
 * Exception, so callers must handle failures raised by implementations; the other callbacks
 * declare none.
 */
package cn.rongcloud.rtc.engine.signal;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.SessionDescription;

/**
 * description: Signal Events
 */

public interface SignalEvents {
    void onGetInviteUrl(int actionID, String inviteUrl);

    /**
     * actionID is a long here, while onGetInviteUrl receives it as an int.
     */
    void onRoleChanged(long actionID, int role);
/**
     * 频道连接过程中出现的错误
     *
     * @param errorMessage 错误描述
     */

    public abstract void onChannelError(String errorMessage);

    void onStartCaptureResult(int codes);

    /**
     * 新用户加入到频道
     *
     * @param userID 新用户Id
     */
    void onUserJoined(String userID, String userName, long type, long talkType, int screenSharingStatus)
            throws Exception;

    /**
     * 其他用户离开了频道
     *
     * @param userID 用户Id
     * @param timestamp 时间戳
     */
    void onUserLeft(String userID, long timestamp) throws Exception;

    void onConnectionStateChanged(int state);

    /**
     * 频道销毁事件（所有用户均离开了频道）
     */
    void onChannelClose() throws Exception;

    /**
     * 获取远端SDP
     *
     * @param userID 用户Id
     * @param sdp 对应userId的sdp数据
     */
    void onRemoteDescription(String userID, SessionDescription sdp)
            throws Exception;

    /**
     * 获取远端candidate
     *
     * @param userID 用户Id
     * @param candidate 对应userID的candidate数据
     */
    void onRemoteIceCandidate(String userID, IceCandidate candidate)
            throws Exception;

    /**
     * Receives an array, so an implementation must handle several withdrawn candidates in one
     * call.
     */
    void onRemoteIceCandidatesRemoved(String userID, IceCandidate[] candidates)
            throws Exception;

    /**
     * 收到对端WebRTC的第三次交互数据-----answer消息 asw消息中带有信息：
     * 1、其他用户的userID
     * 2、对应userID的sdp
     *
     * @param senderID 有对应的userID
     * @param sdp 对应userID的sdp数据
     */
    void onOfferReceived(String senderID, SessionDescription sdp)
            throws Exception;

    void onOfferRequest(String userID, long timestamp);

    void onTurnTalkType(int userTalkType);


    /**
     * 新用户的推流信令
     */

    void onNotifyUserVideoCreated(String userID, String userName, RongRTCEngine.UserType userType, long talkType, int screenSharingStatus);

    void onNotifyScreenSharing(String userId, long timeStamp);

    void onActionManaged(long applyID, String broadCastUrl, long roleAliveTime, int res);

    void onNotifyActionManaged(String broadCastUrl, String action, long actionId, long roleAliveTime);

    void onNotifyApplied(String userId, long applyId);

    void onApplied(long applyId, int res);

    /**
     * The talk type is a long here, while onTurnTalkType receives it as an int.
     */
    void onNotifyUpdateUserTalkType(String userId, long userTalkType, long timestamp);

    void onNotifyCreateEWB(String userId);

    void onNotifyRoleChanged(String notifyUserId, String talkUserId, long timeStamp);

    void onNotifyChannelAnswer(String mcuRid, String talkUserId, long roleAliveTime, long MSID, long timeStamp);
}
