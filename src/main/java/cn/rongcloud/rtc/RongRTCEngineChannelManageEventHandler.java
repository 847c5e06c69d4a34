/*
 * Callbacks for channel-management events, delivered in two kinds. The plain on... methods report
 * the outcome of a request made by the local user as an int code, such as asking to become a
 * normal user, asking for host authority, fetching an invite URL, upgrading, degrading or removing
 * users, and controlling a user's device. The onNotify... methods report the same kinds of actions
 * started by other users, carrying operator and user ids plus agree or open flags.
 */
package cn.rongcloud.rtc;

public interface RongRTCEngineChannelManageEventHandler {
    void onObserverRequestBecomeNormalUser(int code);

    void onNormalUserRequestHostAuthority(int code);

    void onGetInviteURL(String inviteURL, int code);

    void onUpgradeObserverToNormalUser(int code);

    void onDegradeNormalUserToObserver(int code);

    void onRemoveUser(int code);

    void onHostControlUserDevice(String userId, RongRTCEngine.RongRTCDeviceType deviceType, int code);

    void onNotifyObserverRequestBecomeNormalUser(String userId);

    /**
     * Unlike the other callbacks, this answer carries its code as a long rather than an int.
     */
    void onNotifyAnswerObserverRequestBecomeNormalUser(String userId, long code);

    void onNotifyNormalUserRequestHostAuthority(String userId);

    void onNotifyUpgradeObserverToNormalUser(String operatorId, String userId);

    void onNotifyAnswerUpgradeObserverToNormalUser(String operatorId, boolean agree);

    void onNotifyDegradeNormalUserToObserver(String operatorId, String userId);

    void onNotifyAnswerDegradeNormalUserToObserver(String operatorId, boolean agree);

    void onNotifyHostControlUserDevice(String operatorId, String userId, RongRTCEngine.RongRTCDeviceType deviceType, boolean open);

    void onNotifyAnswerHostControlUserDevice(String operatorId, boolean agree, RongRTCEngine.RongRTCDeviceType deviceType, boolean open);

    void onNotifyRemoveUser(String userId);
}
