/*
 * Keeps the process-wide RTC state in a single shared instance: the application context, the
 * signalling manager, the sniffer manager, the local broadcast helper, a looper executor and the
 * current audio-video client. initial() has to run before the rest of the class is used. It builds
 * the signalling manager around signalEvents, so server events arrive here. Those events update
 * the client's joined-user map and peer connections, then post notices to the engine's event
 * handlers on the main thread. rongRTCConnectionEvents carries data the other way, handing local
 * SDP and ICE candidates to the signalling manager for sending. Join, leave, connection-failure
 * and whiteboard broadcasts, network changes and headset events are turned into handler callbacks,
 * while ConfigParameter holds the static settings these paths read.
 */
package cn.rongcloud.rtc.engine.context;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.binstack.util.UserState;
import cn.rongcloud.rtc.engine.broadcast.BluetoothUtil;
import cn.rongcloud.rtc.engine.broadcast.DataBroadcast;
import cn.rongcloud.rtc.engine.connection.AudioVideoClient;
import cn.rongcloud.rtc.engine.connection.AudioVideoClientP2P;
import cn.rongcloud.rtc.engine.connection.AudioVideoClientRelay;
import cn.rongcloud.rtc.engine.connection.RongRTCConnectionClient;
import cn.rongcloud.rtc.engine.connection.RongRTCConnectionEvents;
import cn.rongcloud.rtc.engine.context.receiver.NetworkReceiver;
import cn.rongcloud.rtc.engine.signal.SignalEvents;
import cn.rongcloud.rtc.engine.signal.SignalSnifferManager;
import cn.rongcloud.rtc.engine.signal.SignalTransferManager;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.engine.broadcast.Broadcast;
import cn.rongcloud.rtc.RongRTCResponseCode;

import java.util.UUID;

/**
 * Eager singleton with a private constructor, so every caller shares one set of managers,
 * receivers and one audio-video client; creating the instance does not build the managers, which
 * only exist after initial().
 */
public class RongRTCContext {

    /**
     * context
     */
    public static Context appContext;

    /**
     * UUID存储键
     */
    public static final String RONGRTC_UUID = "RongRTC_uuid";

    /**
     * 版本信息
     */
    public static final String RONGRTC_CONFIG_VERSION = "RongRTC_config_version";

    /**
     * 配置信息
     */
    public static final String RONGRTC_CONFIG_PROFILE = "RongRTC_config_profile";

    /**
     * RongRTC上下文实例
     */
    private static final RongRTCContext instance = new RongRTCContext();

    /***
     * 信令管理
     */
    private static SignalTransferManager mSignalManager;
    /**
     * Created in initial(), but snifferTestRunnable also creates one on demand if it is still
     * null, so the sniffer can run before initialization.
     */
    private static SignalSnifferManager mSignalSnifferManager;

    /***
     * 广播数据发送接收
     */
    private DataBroadcast mBroadcast;

    /***
     * 线程管理
     */
    private LooperExecutor looperExecutor = new LooperExecutor();

    /***
     * 音视频通信客户端
     */
    AudioVideoClient audioVideoClient;

    /**
     * Kept as a field so unRegisterBroadcastReceiver() can remove the same receiver object it
     * registered.
     */
    private BroadcastReceiver localbroadcastReceiver;
    private NetworkReceiver networkReceiver;
    private BroadcastReceiver headsetPlugReceiver;
    private static Handler handler = new Handler();
    /**
     * Static flag read by the headset receiver to skip the first wired-headset intent after
     * registration; unRegisterBroadcastReceiver() sets it back to true so the next registration
     * skips again.
     */
    public static boolean isFirstRegistered = true;

    /**
     * 连接嗅探服务器，必要时先创建嗅探管理器
     */
    public static Runnable snifferTestRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSignalSnifferManager == null) {
                mSignalSnifferManager = new SignalSnifferManager();
            }
            mSignalSnifferManager.doConnectSnifferServer();
        }
    };

    /**
     * 信令事件回调
     */
    private SignalEvents signalEvents = new SignalEvents() {
        //加入以后通知本地用户添加远端视图
        @Override
        public void onNotifyUserVideoCreated(final String userId, final String userName, final RongRTCEngine.UserType userType, final long talkType, final int screenSharingStatus) {
            // The handler is looked up inside the runnable, so one set or cleared between posting
            // and running is respected; a null handler drops the event.
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNotifyUserVideoCreated(userId, userName, userType, talkType, screenSharingStatus);
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChanged(final int connectionState) {
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onConnectionStateChanged(connectionState);
                    }
                }
            });

        }

        @Override
        public void onStartCaptureResult(final int resultCode) {
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onStartCaptureResult(resultCode);
                    }
                }
            });

        }

        //远端用户加入房间
        @Override
        public void onUserJoined(final String userID, final String userName, final long type, final long talkType, final int screenSharingStatus) throws Exception {
            // A user already in joinedUsers is ignored, so a repeated join neither resets that
            // user's state nor produces a second handler callback.
            if (audioVideoClient != null) {
                if (audioVideoClient.joinedUsers.containsKey(userID)) {
                    FinLog.d("onUserJoined", "already exits in room for user :" + userID);
                    return;
                }
                audioVideoClient.onUserJoined(userID, userName, talkType, screenSharingStatus);
                // Observers are recorded as joined but not as connected users; onUserLeft applies
                // the same observer test when removing, so the connected list stays consistent.
                if (type != RongRTCEngine.UserType.RongRTC_User_Observer.getValue()) {
                    audioVideoClient.addConnectedUserId(userID);
                }
            }
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    FinLog.i("#  userID=" + userID + ",name" + userName + "#  加入房间");

                    //获取类型
                    RongRTCEngine.UserType userTypeP = RongRTCEngine.UserType.RongRTC_User_Normal;
                    if (type == RongRTCEngine.UserType.RongRTC_User_Normal.getValue()) {
                        userTypeP = RongRTCEngine.UserType.RongRTC_User_Normal;
                    } else if (type == RongRTCEngine.UserType.RongRTC_User_Observer.getValue()) {
                        userTypeP = RongRTCEngine.UserType.RongRTC_User_Observer;
                    } else if (type == RongRTCEngine.UserType.RongRTC_User_Host.getValue()) {
                        userTypeP = RongRTCEngine.UserType.RongRTC_User_Host;
                    }

                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onUserJoined(userID, userName, userTypeP, talkType, screenSharingStatus);
                    }
                }
            });
        }

        @Override
        public void onOfferRequest(String userID, long type) {
            if (audioVideoClient != null) {
                // The requested stream type is stored on the connection before the offer is
                // created, and createOffer gets false plus the same type.
                audioVideoClient.getRongRTCConnection(userID).streamtype = type;
                audioVideoClient.getRongRTCConnection(userID).createOffer(false, type);
            }
        }

        @Override
        public void onUserLeft(String userID, long type) throws Exception {
            if (audioVideoClient != null) {
                // The connected-user id is removed before the connection itself, then the handler
                // is notified on the main thread, while the render is released on the calling
                // thread without waiting for that post.
                if (type != RongRTCEngine.UserType.RongRTC_User_Observer.getValue()) {
                    audioVideoClient.removeConnectedUserId(userID);
                }
                audioVideoClient.removeRongRTCConnection(userID);
            }
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onUserLeft(userID);
                    }
                }
            });

            if (RongRTCVideoViewManager.getInstance() != null) {
                RongRTCVideoViewManager.getInstance().releaseRender(userID);
            }
        }

        @Override
        public void onOfferReceived(String userID, SessionDescription sessionDescription) throws Exception {
            if (audioVideoClient != null) {
                FinLog.i("ContentValues", "onOfferReceived");
                // The remote offer is applied first because an answer can only be made after the
                // remote description is set.
                RongRTCConnectionClient connectionClient = audioVideoClient.getRongRTCConnection(userID);
                connectionClient.setRemoteDescription(sessionDescription);
                //P2P模式下由客户端响应offer
                if (ConfigParameter.connectionMode.equals(ConfigParameter.CONNECTION_MODE_P2P)) {
                    connectionClient.createAnswer();
                }
            }
        }

        //setRemoteDescription
        @Override
        public void onRemoteDescription(String userID, SessionDescription sdp) throws Exception {
            if (audioVideoClient != null) {
                audioVideoClient.getRongRTCConnection(userID).setRemoteDescription(sdp);
            }
            FinLog.i("ContentValues", "onRemoteDescription audioVideoClient != null=" + (audioVideoClient != null));
        }

        @Override
        public void onRemoteIceCandidate(String userID, IceCandidate candidate) throws Exception {
            // Remote candidates are dropped when no client exists, because nothing buffers them
            // here.
            if (audioVideoClient != null) {
                audioVideoClient.getRongRTCConnection(userID).addRemoteIceCandidate(candidate);
            }
        }

        @Override
        public void onRemoteIceCandidatesRemoved(String userID, IceCandidate[] candidates) throws Exception {
            FinLog.i("ContentValues", "onRemoteIceCandidatesRemoved");
            if (audioVideoClient != null) {
                audioVideoClient.getRongRTCConnection(userID).removeRemoteIceCandidates(candidates);
            }
        }

        @Override
        public void onChannelClose() throws Exception {

        }

        @Override
        public void onChannelError(String description) {

        }

        @Override
        public void onGetInviteUrl(final int code, final String url) {
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        RongRTCEngine.getInstance().getChannelManageEventHandler().onGetInviteURL(url, code);
                    }
                }
            });
        }


        @Override
        public void onRoleChanged(final long action, final int resCode) {
            looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        // Only the three known action codes lead to a callback; any other action
                        // is posted but reaches no handler method.
                        if (action == RongRTCEngine.RongRTCActionType.UpgradeToNormal.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onUpgradeObserverToNormalUser(resCode);
                        } else if (action == RongRTCEngine.RongRTCActionType.DegradeToObserver.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onDegradeNormalUserToObserver(resCode);
                        } else if (action == RongRTCEngine.RongRTCActionType.RemoveUser.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onRemoveUser(resCode);
                        }
                    }
                }
            });
        }

        @Override
        public void onNotifyRoleChanged(final String hostUid, final String mangedUid, final long action) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        // A removal passes only the managed user, while upgrades and downgrades
                        // also pass the host id.
                        if (action == RongRTCEngine.RongRTCActionType.DegradeToObserver.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyDegradeNormalUserToObserver(hostUid, mangedUid);
                        } else if (action == RongRTCEngine.RongRTCActionType.UpgradeToNormal.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyUpgradeObserverToNormalUser(hostUid, mangedUid);
                        } else if (action == RongRTCEngine.RongRTCActionType.RemoveUser.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyRemoveUser(mangedUid);
                        }
                    }
                }
            });
        }

        @Override
        public void onNotifyApplied(final String fromUid, final long action) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        // Observer upgrade requests and host-authority requests go to separate
                        // handler methods; other actions are ignored.
                        if (action == RongRTCEngine.RongRTCActionType.RequestUpgradeToNormal.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyObserverRequestBecomeNormalUser(fromUid);
                        } else if (action == RongRTCEngine.RongRTCActionType.GetHostAuthority.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyNormalUserRequestHostAuthority(fromUid);
                        }
                    }
                }
            });
        }

        @Override
        public void onActionManaged(final long action, final String uid, final long type, final int resCode) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        // Unlike the role callbacks, an unmatched device code is still reported,
                        // as RongRTCDeviceType.None.
                        RongRTCEngine.RongRTCDeviceType deviceType = RongRTCEngine.RongRTCDeviceType.None;
                        if (type == RongRTCEngine.RongRTCDeviceType.Camera.getValue()) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.Camera;
                        } else if (type == RongRTCEngine.RongRTCDeviceType.Microphone.getValue()) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.Microphone;
                        } else if (type == RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone.getValue()) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone;
                        }
                        RongRTCEngine.getInstance().getChannelManageEventHandler().onHostControlUserDevice(uid, deviceType, resCode);
                    }
                }
            });
        }

        @Override
        public void onApplied(final long action, final int resCode) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        if (action == RongRTCEngine.RongRTCActionType.RequestUpgradeToNormal.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onObserverRequestBecomeNormalUser(resCode);
                        } else if (action == RongRTCEngine.RongRTCActionType.GetHostAuthority.getValue()) {
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNormalUserRequestHostAuthority(resCode);
                        }
                    }
                }
            });
        }

        @Override
        public void onNotifyActionManaged(final String hostUid, final String managedUid, final long action, final long type) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        RongRTCEngine.RongRTCDeviceType deviceType = RongRTCEngine.RongRTCDeviceType.None;
                        if (type == RongRTCEngine.RongRTCDeviceType.Camera.getValue()) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.Camera;
                        } else if (type == RongRTCEngine.RongRTCDeviceType.Microphone.getValue()) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.Microphone;
                        } else if (type == RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone.getValue()) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone;
                        }
                        // The final flag is true only for InviteToOpen, so every other action is
                        // reported as a close request.
                        RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyHostControlUserDevice(managedUid, hostUid, deviceType, action == RongRTCEngine.RongRTCActionType.InviteToOpen.getValue());
                    }
                }
            });
        }

        @Override
        public void onNotifyChannelAnswer(final String fromUid, final String notifiedUid, final long action, final long type, final long status) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getChannelManageEventHandler() != null) {
                        RongRTCEngine.RongRTCDeviceType deviceType = RongRTCEngine.RongRTCDeviceType.None;

                        // The user state codes 1 and 3 passed to changeUserState come from the
                        // answer action. The client's state is changed only while a client is
                        // there; after leaving, only the handler hears of the answer.
                        AudioVideoClient client = RongRTCContext.this.getAudioVideoClient();
                        if (action == RongRTCEngine.RongRTCAnswerType.UpgradeToNormal.getValue()) {
                            if (client != null)
                                client.changeUserState(fromUid, 1);
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyAnswerUpgradeObserverToNormalUser(fromUid, status == RongRTCEngine.RongRTCActionType.Accept.getValue());
                        } else if (action == RongRTCEngine.RongRTCAnswerType.RequestUpgradeToNormal.getValue()) {
                            // On an accepted request the local user switches its own client to
                            // normal mode, while another user only has its stored state changed to
                            // 1; a rejection changes no state, and the handler gets the raw status
                            // value.
                            if (client != null && status == RongRTCEngine.RongRTCActionType.Accept.getValue() && notifiedUid.equals(ConfigParameter.userID)) {
                                client.changeToObserverOrNormal(false);
                            }
                            if (client != null && status == RongRTCEngine.RongRTCActionType.Accept.getValue() && !notifiedUid.equals(ConfigParameter.userID)) {
                                client.changeUserState(notifiedUid, 1);
                            }
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyAnswerObserverRequestBecomeNormalUser(notifiedUid, status);
                        } else if (action == RongRTCEngine.RongRTCAnswerType.InviteToOpen.getValue() || action == RongRTCEngine.RongRTCAnswerType.InviteToClose.getValue()) {
                            // Device mapping as in onActionManaged; an unknown type stays None and
                            // is still reported together with the open flag and the accept flag.
                            if (type == RongRTCEngine.RongRTCDeviceType.Camera.getValue()) {
                                deviceType = RongRTCEngine.RongRTCDeviceType.Camera;
                            } else if (type == RongRTCEngine.RongRTCDeviceType.Microphone.getValue()) {
                                deviceType = RongRTCEngine.RongRTCDeviceType.Microphone;
                            } else if (type == RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone.getValue()) {
                                deviceType = RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone;
                            }
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyAnswerHostControlUserDevice(fromUid, action == RongRTCEngine.RongRTCAnswerType.InviteToOpen.getValue(), deviceType, status == RongRTCEngine.RongRTCActionType.Accept.getValue());
                        } else if (action == RongRTCEngine.RongRTCAnswerType.DegradeToObserver.getValue()) {
                            if (client != null)
                                client.changeUserState(fromUid, 3);
                            RongRTCEngine.getInstance().getChannelManageEventHandler().onNotifyAnswerDegradeNormalUserToObserver(fromUid, status == RongRTCEngine.RongRTCActionType.Accept.getValue());
                        }
                    }
                }
            });
        }

        @Override
        public void onNotifyUpdateUserTalkType(final String userID, final long action, final long talkType) {
            // The joined-user map is updated on the calling thread before the notice is posted, so
            // the handler already sees the new talk type when it runs.
            updateTalkType(userID, action, talkType);
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.RongRTCDeviceType deviceType = RongRTCEngine.RongRTCDeviceType.None;
                        // Here talkType is a device code (1 camera, 2 microphone, 3 both), not a
                        // ConfigParameter talk type, and action 1 means the device was opened; for
                        // example, talkType 2 with action 0 reports the microphone as closed.
                        if (talkType == 1) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.Camera;
                        } else if (talkType == 2) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.Microphone;
                        } else if (talkType == 3) {
                            deviceType = RongRTCEngine.RongRTCDeviceType.CameraAndMicrophone;
                        }
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNotifyControlAudioVideoDevice(userID, deviceType, action == 1);
                    }
                }
            });
        }

        @Override
        public void onTurnTalkType(final int code) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onControlAudioVideoDevice(code);
                    }
                }
            });
        }

        @Override
        public void onNotifyScreenSharing(final String userId, final long action) {
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        // Action 1 means the user started sharing; any other value is reported as
                        // stopped.
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNotifySharingScreen(userId, action == 1);
                    }
                }
            });
        }

        @Override
        public void onNotifyCreateEWB(final String userId) {
            // The flag is set on the calling thread before the handler hears of the new
            // whiteboard.
            ConfigParameter.isWhiteBoardExist = true;
            RongRTCContext.this.looperExecutor.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNotifyCreateWhiteBoard(userId);
                    }
                }
            });

        }
    };

    /***
     * RTCConnection回调
     */
    private RongRTCConnectionEvents rongRTCConnectionEvents = new RongRTCConnectionEvents() {
        //会话创建成功
        @Override
        public void onLocalDescription(String userID, SessionDescription sdp) {
            // With no signalling manager, meaning before initial(), the local description is
            // dropped and not sent.
            if (getSingleManager() != null)
                getSingleManager().sendSdpSignal(userID, sdp);
        }

        @Override
        public void onIceCandidate(String userID, IceCandidate candidate) {
            if (getSingleManager() != null)
                getSingleManager().sendLocalIceCandidate(userID, candidate);
        }

        @Override
        public void onIceCandidatesRemoved(String userID, IceCandidate[] candidates) {
            if (getSingleManager() != null)
                getSingleManager().sendLocalIceCandidateRemovals(userID, candidates);
        }

        //通道连接成功
        @Override
        public void onIceConnected(String userID) {
            // The whole step is skipped when no engine handler is set; otherwise the defaults
            // (type 1, no screen sharing, empty name) stand in for a user missing from
            // joinedUsers.
            if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                long type = 1;
                int screenSharingStatus = 0;
                String userName = "";
                if (audioVideoClient != null && audioVideoClient.joinedUsers.get(userID) != null) {
                    UserState userState = audioVideoClient.joinedUsers.get(userID);
                    type = userState.getTalkType();
                    screenSharingStatus = userState.getScreenSharingStatus();
                    userName = userState.getUserName();
                }

                // The stored talk type is matched against the UserType values; a value that fits
                // none of them becomes Normal.
                RongRTCEngine.UserType userTypeP = RongRTCEngine.UserType.RongRTC_User_Normal;
                if (type == RongRTCEngine.UserType.RongRTC_User_Normal.getValue()) {
                    userTypeP = RongRTCEngine.UserType.RongRTC_User_Normal;
                } else if (type == RongRTCEngine.UserType.RongRTC_User_Observer.getValue()) {
                    userTypeP = RongRTCEngine.UserType.RongRTC_User_Observer;
                } else if (type == RongRTCEngine.UserType.RongRTC_User_Host.getValue()) {
                    userTypeP = RongRTCEngine.UserType.RongRTC_User_Host;
                }
                FinLog.i("ContentValues", "receive media stream : onIceConnected:--->user:" + userID + "  talkType:" + type + "   screenSharingStatus:" + screenSharingStatus + ",userName=" + userName);
                // Goes through signalEvents so the view-creation notice is posted to the main
                // thread like every other handler call; the field is initialized earlier in
                // declaration order, so it is already set here.
                if (signalEvents != null) {
                    signalEvents.onNotifyUserVideoCreated(userID, userName, userTypeP, type, screenSharingStatus);
                }
            }
        }

        @Override
        public void onIceDisconnected(String userID) {

        }

        @Override
        public void onRongRTCConnectionClosed(String userID) {

        }

        @Override
        public void onRongRTCConnectionStatsReady(String userID, final StatsReport[] reports) {

        }

        @Override
        public void onRongRTCConnectionError(String userID, String description) {

        }
    };

    /**
     * Returns the context stored by initial(), or null before initialization.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 获取单例
     */

    public static RongRTCContext getInstance() {
        return instance;
    }

    /**
     * 私有构造方法
     */
    private RongRTCContext() {

    }

    /**
     * 初始化RongRTCContext
     *
     * @param context
     */
    public void initial(Context context) {
        // The order matters: the context is stored first, mBroadcast exists before the local
        // receiver is registered, and the session manager is initialized before initUUID() reads
        // from it; each call builds new managers and registers new receivers.
        appContext = context;
        mSignalManager = new SignalTransferManager(signalEvents, looperExecutor);
        mSignalSnifferManager = new SignalSnifferManager();
        mBroadcast = new DataBroadcast(context);
        RongRTCSessionManager.init(context);
        initUUID();
        registerLocalBroadcastReceiver();
        registerServiceReceiver();

    }

    /***
     * 生成并保存UUID
     */
    private void initUUID() {
        // A UUID is created only when none is stored, so the id survives across launches; its
        // dashes become '0', so a value like 123e4567-e89b-... is saved as 123e45670e89b0... and
        // keeps its 36 characters.
        if (TextUtils.isEmpty(RongRTCSessionManager.getInstance().getString(RONGRTC_UUID))) {
            String uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "0");
            RongRTCSessionManager.getInstance().put(RONGRTC_UUID, uuid);
        }
    }

    /**
     * 获取信令管理器
     *
     * @return
     */
    public SignalTransferManager getSingleManager() {
        // Null until initial() has run; callers in this class check for that before sending.
        return mSignalManager;
    }

    public SignalSnifferManager getSnifferManager() {
        return mSignalSnifferManager;
    }

    /**
     * 获取音视频客户端代理
     *
     * @return
     */
    public AudioVideoClient getAudioVideoClient() {
        return audioVideoClient;
    }

    /**
     * 释放
     */
    public void releaseAudioVideoClient() {
        // Only drops this reference; the old client's connections are not closed here.
        audioVideoClient = null;
    }

    /**
     * 根据连接模式初始化音视频客户端
     *
     * @return
     */
    public AudioVideoClient initialAudioVideoClient() {
        // Any mode that starts with the relay code "1" gets a relay client; "0" or any other value
        // gets a P2P client, and both receive rongRTCConnectionEvents so their SDP and ICE reach
        // signalling.
        if (ConfigParameter.connectionMode.startsWith(ConfigParameter.CONNECTION_MODE_RELAY)) {
            audioVideoClient = new AudioVideoClientRelay(appContext, looperExecutor, rongRTCConnectionEvents);
        } else {
            audioVideoClient = new AudioVideoClientP2P(appContext, looperExecutor, rongRTCConnectionEvents);
        }
        return audioVideoClient;
    }

    /**
     * 注册广播
     */
    private void registerLocalBroadcastReceiver() {
        // Exactly these four events are routed to the listener below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcast.Event.EVENT_JOIN_CHANNAL);
        intentFilter.addAction(Broadcast.Event.EVENT_LEAVE_CHANNEL);
        intentFilter.addAction(Broadcast.Event.EVENT_CONNECTION_FAILED);
        intentFilter.addAction(Broadcast.Event.EVENT_GET_EWB);

        localbroadcastReceiver = mBroadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
            @Override
            public void onReceive(String action, int type, Bundle data) {
                // A successful join is reported as Connection_JoinComplete and a failed one as
                // Connection_JoinFailed; other type values produce nothing.
                if (Broadcast.Event.EVENT_JOIN_CHANNAL.equals(action)) {
                    if (Broadcast.TYPE.TYPE_OPERATION_SUCCEED == type) {
                        if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onConnectionStateChanged(RongRTCResponseCode.Connection_JoinComplete);

                            //重新加入时重新协商SDP
                            if (audioVideoClient != null && getSingleManager() != null && audioVideoClient.isInCall() && SignalTransferManager.isReJoin) {
                                FinLog.e("ContentValues", "cretate offer...，join 重新协商SDP！");
                                audioVideoClient.getRongRTCConnection(getSingleManager().getLocalUserID()).createOffer(true, 1);
                                FinLog.i("ContentValues", "重新协商SDP");
                            }
                        }
                    } else if (Broadcast.TYPE.TYPE_OPERATION_FAILED == type) {
                        if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onConnectionStateChanged(RongRTCResponseCode.Connection_JoinFailed);
                        }
                    }
                } else if (Broadcast.Event.EVENT_LEAVE_CHANNEL.equals(action)) {
                    // The leave result is reported, and the signalling manager is then
                    // disconnected whatever the result, even for an unknown type.
                    if (Broadcast.TYPE.TYPE_OPERATION_SUCCEED == type) {
                        if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onLeaveComplete(true);
                        }
                    } else if (Broadcast.TYPE.TYPE_OPERATION_FAILED == type) {
                        if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onLeaveComplete(false);
                        }
                    }

                    //释放消息管理器
                    if (RongRTCContext.this.getSingleManager() != null) {
                        RongRTCContext.this.getSingleManager().disConnect();
                    }

                } else if (Broadcast.Event.EVENT_GET_EWB.equals(action)) {
                    // A success passes the URL from the bundle; a failure or any other type gives
                    // the handler an empty string, and nothing is sent when no handler is set.
                    if (Broadcast.TYPE.TYPE_OPERATION_SUCCEED == type && RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onWhiteBoardURL(data.getString(Broadcast.Key.KEY));
                    } else if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onWhiteBoardURL("");
                    }
                } else if (Broadcast.Event.EVENT_CONNECTION_FAILED.equals(action)) {
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                        try {
                            // A missing key unboxes null and throws NullPointerException, and a
                            // value that is not an Integer throws ClassCastException; both are
                            // caught and printed, so the state change is skipped.
                            int code = (Integer) data.get(Broadcast.Key.KEY);
                            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onConnectionStateChanged(code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        });
        mBroadcast.registerReceiver(localbroadcastReceiver, intentFilter);
    }

    /***
     * 注册直接广播
     */
    private void registerServiceReceiver() {

        //网络广播
        String network_action = "android.net.conn.CONNECTIVITY_CHANGE";
        // Registered directly on the application context, not through mBroadcast, so it receives
        // system connectivity broadcasts.
        IntentFilter intentFilter = new IntentFilter(network_action);

        networkReceiver = new NetworkReceiver();
        appContext.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 注册耳机相关广播，具体使用见
     *
     * @see BluetoothUtil
     */
    public void registerHeadsetReceiver() {
        // Registration happens when the flag is clear or no receiver exists, so repeated calls
        // after a successful registration do nothing.
        if (!ConfigParameter.isRegisteredHeadsetBroadcast || headsetPlugReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);//插入有线耳机
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//连接蓝牙耳机
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);//更改蓝牙耳机连接状态


            headsetPlugReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    int headsetType = -1;
                    boolean headsetState = false;
                    if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                        int state = -1;
                        // The first wired-headset intent after registration is skipped and only
                        // clears the flag, because this sticky broadcast is delivered at once with
                        // the current state rather than a change.
                        if (!isFirstRegistered) {
                            // State 1 reports plugged and state 0 unplugged; a missing or other
                            // value leaves headsetType at -1, so nothing is reported.
                            if (intent.hasExtra("state")) {
                                state = intent.getIntExtra("state", -1);
                            }
                            if (state == 1) {
                                headsetType = BluetoothUtil.HeadsetType.WiredHeadset.getValue();
                                headsetState = true;
                            } else if (state == 0) {
                                headsetType = BluetoothUtil.HeadsetType.WiredHeadset.getValue();
                                headsetState = false;
                            }
                        } else {
                            isFirstRegistered = false;
                        }
                    } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                        // Only connected and disconnected states are reported, both as
                        // BluetoothA2dp; intermediate states such as connecting fall to the
                        // default and are ignored.
                        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                        switch (state) {
                            case BluetoothHeadset.STATE_CONNECTED:
                                headsetType = BluetoothUtil.HeadsetType.BluetoothA2dp.getValue();
                                headsetState = true;
                                break;
                            case BluetoothHeadset.STATE_DISCONNECTED:
                                headsetType = BluetoothUtil.HeadsetType.BluetoothA2dp.getValue();
                                headsetState = false;
                                break;
                            default:
                                break;
                        }
                        // On a Bluetooth connection, audio moves to the headset before the handler
                        // is told.
                        if (headsetState) {
                            BluetoothUtil.changeToBluetoothHeadset(appContext);//插入蓝牙耳机默认立即切换耳机模式
                        }

                    }
                    // An ACTION_ACL_CONNECTED intent matches neither branch above, so headsetType
                    // stays -1 and it is not reported.
                    if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null && headsetType != -1) {
                        FinLog.i("RTC_Headset", "headsetType = " + headsetType + ", headsetState = " + headsetState);
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNotifyHeadsetState(headsetType, headsetState);
                    }
                }
            };

            appContext.registerReceiver(headsetPlugReceiver, intentFilter);
            // Set only after registration succeeds, and cleared again in
            // unRegisterBroadcastReceiver().
            ConfigParameter.isRegisteredHeadsetBroadcast = true;
        }
    }

    /**
     * 注销广播
     */
    public void unRegisterBroadcastReceiver() {
        // Everything is inside this check, so nothing is unregistered before initial() has created
        // mBroadcast.
        if (mBroadcast != null) {
            if (ConfigParameter.isRegisteredHeadsetBroadcast) {
                if (headsetPlugReceiver != null && appContext != null) {
                    appContext.unregisterReceiver(headsetPlugReceiver);
                    headsetPlugReceiver = null;
                    // Cleared together with the reference so the next registration skips the
                    // sticky intent again.
                    isFirstRegistered = true;
                }
                ConfigParameter.isRegisteredHeadsetBroadcast = false;
            }

            if (networkReceiver != null) {
                mBroadcast.unregisterReceiver(networkReceiver);
            }

            if (localbroadcastReceiver != null) {
                mBroadcast.unregisterReceiver(localbroadcastReceiver);
            }
        }
    }

    /**
     * 获取广播管理
     *
     * @return
     */
    public DataBroadcast getBroadcast() {
        return mBroadcast;
    }

    /**
     * 获取信令事件
     *
     * @return
     */
    public SignalEvents getSignalEvents() {
        return signalEvents;
    }

    /**
     * 更新对应用户图像类型
     *
     * @param userId
     * @param action
     * @param device
     */
    private void updateTalkType(String userId, long action, long device) {
        // Does nothing when there is no client or the user is unknown; action 1 opens and any
        // other value closes, while device 1 is the camera and 2 the microphone, so other devices
        // keep the talk type.
        if (audioVideoClient != null && audioVideoClient.joinedUsers.containsKey(userId)) {
            UserState userState = audioVideoClient.joinedUsers.get(userId);

            long talkType = userState.getTalkType();
            String userName = userState.getUserName();

            // Each device keeps its own flag in the talk type; for example, AUDIO_ONLY (0) with
            // the camera opened becomes AUDIO_VIDEO (1), and AUDIO_VIDEO (1) with the microphone
            // closed becomes VIDEO_ONLY (2).
            if (action == 1) {
                if (device == 1) {
                    // The two checks in each branch cannot both fire, because the first result
                    // never equals the value the second test looks for.
                    if (talkType == ConfigParameter.TALK_TYPE_AUDIO_ONLY) {
                        talkType = ConfigParameter.TALK_TYPE_AUDIO_VIDEO;
                    }
                    if (talkType == ConfigParameter.TALK_TYPE_NONE) {
                        talkType = ConfigParameter.TALK_TYPE_VIDEO_ONLY;
                    }
                } else if (device == 2) {
                    if (talkType == ConfigParameter.TALK_TYPE_VIDEO_ONLY) {
                        talkType = ConfigParameter.TALK_TYPE_AUDIO_VIDEO;
                    }
                    if (talkType == ConfigParameter.TALK_TYPE_NONE) {
                        talkType = ConfigParameter.TALK_TYPE_AUDIO_ONLY;
                    }
                }
            } else {
                if (device == 1) {
                    if (talkType == ConfigParameter.TALK_TYPE_AUDIO_VIDEO) {
                        talkType = ConfigParameter.TALK_TYPE_AUDIO_ONLY;
                    }
                    if (talkType == ConfigParameter.TALK_TYPE_VIDEO_ONLY) {
                        talkType = ConfigParameter.TALK_TYPE_NONE;
                    }
                } else if (device == 2) {
                    if (talkType == ConfigParameter.TALK_TYPE_AUDIO_VIDEO) {
                        talkType = ConfigParameter.TALK_TYPE_VIDEO_ONLY;
                    }
                    if (talkType == ConfigParameter.TALK_TYPE_AUDIO_ONLY) {
                        talkType = ConfigParameter.TALK_TYPE_NONE;
                    }
                }
            }
            // A fresh UserState replaces the old one and keeps its screen sharing status.
            UserState newUserState = new UserState(userId, userName, talkType, userState.getScreenSharingStatus());
            // Replaces the map entry instead of editing it, so readers holding the old UserState
            // keep the old values.
            audioVideoClient.joinedUsers.put(userId, newUserState);
            FinLog.d("update talkType for user:" + userId + "  to type:" + talkType + ",userName=" + userName);
        }
    }

    /**
     * Static, mutable settings shared by the engine; talk types use 0 audio only, 1 both, 2 video
     * only and 3 none.
     */
    public static class ConfigParameter {

        public static final String CONNECTION_VIDEO_CODECS_VP8 = "VP8";
        public static final String CONNECTION_VIDEO_CODECS_VP9 = "VP9";
        public static final String CONNECTION_VIDEO_CODECS_H264 = "H264";

        /**
         * Mode codes are strings: P2P is tested with equals in onOfferReceived, and relay is
         * tested with startsWith when choosing the client class.
         */
        public static final String CONNECTION_MODE_P2P = "0";
        public static final String CONNECTION_MODE_RELAY = "1";

        public static final int TALK_TYPE_AUDIO_ONLY = 0; // 只开麦克风
        public static final int TALK_TYPE_AUDIO_VIDEO = 1; // 都开摄像头和麦克风

        public static final int TALK_TYPE_VIDEO_ONLY = 2; // 只开摄像头
        public static final int TALK_TYPE_NONE = 3; // 都不开

        /**
         * Compared with the notified user id in channel answers to decide whether the local client
         * itself switches to normal.
         */
        public static String userID;
        public static double AUDIO_BITERATE_PERCENT =0.80;
        public static int minRate = 100;
        public static int maxRate = 500;


        public static boolean isAudioOnly = false;
        public static boolean hasMediaId =false;
        public static boolean enableSendLostReport = false;

        /**
         * Width, height and frame rate all default to the same 480P 15 fps profile.
         */
        public static int videoWidth = RongRTCEngine.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_480P_15f_1.getVideoWidth();
        public static int videoHeight = RongRTCEngine.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_480P_15f_1.getVideoHeight();
        public static int videoFps = RongRTCEngine.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_480P_15f_1.getVideoFps();

        public static RongRTCEngine.UserType userType = RongRTCEngine.UserType.RongRTC_User_Normal;

        public static String connectionCodecs = CONNECTION_VIDEO_CODECS_H264; // 默认的视频编码方式
        /**
         * Relay is the default, so initialAudioVideoClient() creates a relay client unless the
         * mode is changed first.
         */
        public static String connectionMode = CONNECTION_MODE_RELAY;
        public static boolean isSRTP = false;
        /**
         * Set to true by onNotifyCreateEWB when a whiteboard creation notice arrives.
         */
        public static boolean isWhiteBoardExist = false;

        public static boolean isObserver = false;
        //是否进行媒体文件加密
        public static String encryptFilePath = "";
        public static boolean enableExternalEncrypt = false;
        //视频播放角度
        public static int cameraDisplayOrientation = 0;
        public static int frameOrientation = -1;

        /**
         * Tracks whether the headset receiver is registered; registerHeadsetReceiver() sets it and
         * unRegisterBroadcastReceiver() clears it.
         */
        public static boolean isRegisteredHeadsetBroadcast = false;
    }


    //音视频流类型
    public static class MediaStreamTypeMode {
        public String uid;
        public String flowType;
    }
}
