/*
 * Drives the signalling connection for a real-time call. It resolves a host:port address into a
 * shuffled list of server IPs, tries them one at a time through the shared BinClient and, once
 * connected, sends the client parameters and then the channel join. A connect timeout timer
 * restarts the whole join, while the connectFailed callback moves on to the next address. Incoming
 * socket messages arrive through received: responses go back to their pending transaction, and
 * requests are dispatched by method to the ChannelNotify, Exchange, EWBService and ChannelManage
 * handlers, which turn them into SignalEvents callbacks. Outgoing SDP, ICE and channel-manage
 * messages are queued on the LooperExecutor and reuse the user id, channel id, name and token
 * saved by joinChannel.
 */
package cn.rongcloud.rtc.engine.signal;

import android.os.Build;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ChannelBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ChannelManageBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ConfigBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ExchangeBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketCertificate;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketHandlerThreadPool;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketCallback;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketReceiveHandler;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageType;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.binstack.util.UserState;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.broadcast.Broadcast;
import cn.rongcloud.rtc.RongRTCResponseCode;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ChannelNotifyBroker;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both the socket callback for connect state and the receive handler for incoming
 * messages; connectToServer passes this same instance twice to BinClient.connect.
 */
public class SignalTransferManager implements IBinSocketCallback, IBinSocketReceiveHandler {

    private final static String TAG = "SignalTransferManager";

    public enum ServerMode {
        EXTERNAL, INTERNAL, TEST, ORACLE
    }

    public enum ChanneStreamType {
        NORMAL, TINY
    }

    /**
     * Read on each connect attempt: when set, it is wrapped once into cer and reused, and when it
     * is null any earlier cer is dropped, so the connect carries no certificate.
     */
    public static InputStream certificate = null; // 认证CA证书
    public static String cmpServerUrl = "";
    /**
     * Static, so every instance shares it; doJoinChannel sends join type 1 when it is true and 0
     * when it is false.
     */
    public static boolean isReJoin = false; // 重新加入房间


    private static String sdkVersion = "1.0";
    /**
     * Kept between calls; doGetConfig overwrites it only when the session store holds a non-empty
     * cached version.
     */
    private static String configVersion = "0";
    /**
     * Working queue of resolved addresses; connectToServer removes the head on each attempt, so
     * the list shrinks as addresses are used up.
     */
    private List<String> serverIPs = new ArrayList<>();
    private int serverPort = 0;
    private String serverIP = "";
    /**
     * Copy of the last successful shuffled lookup, kept so reJoinChannel can refill serverIPs
     * without resolving the host again.
     */
    private List<String> savedIPs = new ArrayList<>();
    private static String osType = "1";
    private static String osVersion = "";
    private static String deviceModel = "";

    public BinClient binClient;
    private final LooperExecutor executor;

    private ChannelBroker channelBroker;
    private ChannelManageBroker channelManageBroker;
    private ConfigBroker configBroker;
    private ExchangeBroker exchangeBroker;
    private SignalEvents signalEvents;

    private String localUserID;
    private String token;
    private String channelId;
    private String userName;

    /**
     * Built lazily from the static certificate stream in connectToServer and kept across attempts.
     */
    BinSocketCertificate cer;

    /**
     * signalEvents is assigned before initBrokers because ChannelBroker and ChannelManageBroker
     * receive it when they are constructed.
     */
    public SignalTransferManager(SignalEvents events, LooperExecutor executor) {
        this.executor = executor;
        binClient = BinClient.getInstance();
        signalEvents = events;
        initBrokers();
        executor.requestStart();
    }

    private void initBrokers() {
        channelBroker = new ChannelBroker(signalEvents);
        configBroker = new ConfigBroker();
        exchangeBroker = new ExchangeBroker();
        channelManageBroker = new ChannelManageBroker(signalEvents);
    }

    public String getLocalUserID() {
        return localUserID;
    }

    /**
     * Saves the identity and channel that doJoinChannel and the timeout retry both reuse, clears
     * the rejoin flag so the join goes out as type 0, then resolves the host and tries the first
     * address. The DNS lookup blocks the calling thread, and the timeout task also calls this
     * method from the Timer thread.
     */
    public void joinChannel(String userID, String name, String token, String channelID) {
        FinLog.i(TAG, "-------joinChannel-------");
        this.localUserID = userID;
        this.token = token;
        this.channelId = channelID;
        this.isReJoin = false;
        this.userName = name;
        chooseServer();
        connectToServer();
    }

    /**
     * 重新加入房间，使用缓存的服务器地址重新连接
     */
    public void reJoinChannel() {
        // Unlike joinChannel, this skips chooseServer, so no lookup happens and the join goes out
        // as type 1. If no lookup has ever succeeded, savedIPs is empty and connectToServer
        // broadcasts Connection_Disconnected.
        this.isReJoin = true;
        // 重新加入需要重新连接
        serverIPs.clear();
        serverIPs.addAll(savedIPs);
        connectToServer();
    }

    /**
     * On an empty or quic address it returns without touching serverIPs, so the following
     * connectToServer works from whatever that list still holds. When the port is missing or not
     * numeric, the error is logged, serverPort keeps its previous value, and the lookup still runs
     * with the host part already parsed.
     */
    private void chooseServer() {
        String ip = "";
        if (TextUtils.isEmpty(cmpServerUrl)) {
            FinLog.e("cmpServer url can not be null!");
            return;
        } else {
            if (cmpServerUrl.indexOf("quic://") != -1) {
                FinLog.e("Cannot access address with \"quic\"! ");
                if (signalEvents != null) {
                    signalEvents.onConnectionStateChanged(RongRTCResponseCode.FAILED_TO_CONNECT_USING_QUIC);
                }
                return;
            } else {
                ip = "";
                try {
                    String[] params = cmpServerUrl.split(":");
                    ip = params[0];
                    serverPort = Integer.valueOf(params[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    FinLog.e(TAG, "cmpServer url is in wrong format!");
                }
            }
        }
        parseDNSAdrresses(ip);
    }

    /**
     * 调试用
     */
    public void test(final String params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int method = Integer.valueOf(params.substring(0, 1));
                    if (method == 1) {
                        channelManageBroker.roleChange(channelId, getUid(), Integer.valueOf(params.substring(1, 2)));
                    } else if (method == 2) {
                        channelManageBroker.apply(channelId, Integer.valueOf(params.substring(1, 2)));
                    } else if (method == 3) {
                        channelManageBroker.manageAction(channelId, getUid(), Integer.valueOf(params.substring(1, 2)), Integer.valueOf(params.substring(2, 3)));
                    } else if (method == 4) {
                        channelManageBroker.channelAnswer(channelId, getUid(), Integer.valueOf(params.substring(1, 2)), Integer.valueOf(params.substring(2, 3)), Integer.valueOf(params.substring(3, 4)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first key that the joinedUsers map's iterator yields; a HashMap defines no
     * order, so with several users the key returned is not fixed.
     */
    private String getUid() {
        HashMap<String, UserState> map = RongRTCContext.getInstance().getAudioVideoClient().joinedUsers;
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        String uid = iterator.next();
        FinLog.d(TAG, "uid = " + uid);
        return uid;
    }

    /**
     * This and the next three channel-manage calls read channelId when the task runs on the
     * executor, not when it is queued, so a leaveChannel in between makes them carry an empty id.
     */
    public void changeRole(final String uid, final int index) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                channelManageBroker.roleChange(channelId, uid, index);
            }
        });
    }

    public void apply(final int index) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                channelManageBroker.apply(channelId, index);
            }
        });
    }

    public void manageAction(final String uid, final int index, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                channelManageBroker.manageAction(channelId, uid, index, type);
            }
        });
    }

    public void channelAnswer(final String uid, final int index, final int type, final int status) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                channelManageBroker.channelAnswer(channelId, uid, index, type, status);
            }
        });
    }

    /**
     * Replaces serverIPs with every address the host resolves to, in random order, and copies the
     * result into savedIPs. On a lookup failure serverIPs has already been cleared while savedIPs
     * is left unchanged, so the following connectToServer finds no address and broadcasts
     * Connection_Disconnected after the DNS failure broadcast.
     */
    private void parseDNSAdrresses(String host) {
        try {
            // 需要网络操作，不能放在UI线程
            serverIPs.clear();
            InetAddress[] entries = InetAddress.getAllByName(host);
            for (InetAddress address : entries) {
                serverIPs.add(address.getHostAddress());
                FinLog.d(TAG, "serverIP：" + address.getHostAddress());
            }
            Collections.shuffle(serverIPs);
            savedIPs.clear();
            savedIPs.addAll(serverIPs);
        } catch (Exception e) {
            e.printStackTrace();
            FinLog.e(TAG, "解析DSN失败！");
            RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_CONNECTION_FAILED,
                    Broadcast.TYPE.TYPE_OPERATION_FAILED, RongRTCResponseCode.Connection_DNSFailed);
        }

    }

    /**
     * Takes the next address from serverIPs on every call. When the socket is already connected,
     * it skips the connect and sends the join at once, and that path still removes one address
     * from the list.
     */
    private void connectToServer() {
        try {
            if (serverIPs.size() == 0) {
                FinLog.e(TAG, "no serverIP is available");
                // The last attempt's timeout would otherwise start the whole join again.
                cancelTimer();
                RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_CONNECTION_FAILED,
                        Broadcast.TYPE.TYPE_OPERATION_FAILED, RongRTCResponseCode.Connection_Disconnected);
            } else {
                serverIP = serverIPs.remove(0);
                // binClient is a public field, so it is fetched again from the BinClient singleton
                // if it has been set to null.
                if (binClient == null) {
                    binClient = BinClient.getInstance();
                }
                if (!binClient.isConnected()) {
                    if (cer == null && certificate != null) {
                        cer = new BinSocketCertificate(null, certificate, "", "");
                    }
                    if (certificate == null) {
                        cer = null;
                    }
                    FinLog.i(TAG, "first time to connect!  serverIP:" + serverIP + " serverPort: " + serverPort);
                    // Each connect attempt arms a timeout taken from delay[index]; index advances
                    // per attempt but stops at the last slot, so attempts wait 2000, 3000, 3000,
                    // 3000, then 3000 ms for every later try. It is armed before the connect, so
                    // a connect that fails at once finds it and cancels or replaces it.
                    startTimer(delay[index]);
                    // The bound keeps index inside the four-entry array; without it the fifth
                    // attempt would throw ArrayIndexOutOfBoundsException, which the surrounding
                    // catch would swallow before the socket connect was issued.
                    if (index < delay.length - 1) {
                        index++;
                    }
                    binClient.connect(serverIP, serverPort, this, this, cer);
                } else {
                    doJoinChannel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the single pending connect timeout. startTimer replaces it and cancelTimer clears it,
     * and both the caller's thread and the Timer's own thread reach it, the latter through the
     * retry path.
     */
    Timer fiveSecondTimer = null;
    int index = 0;
    long[] delay = {2000, 3000, 3000, 3000};

    /**
     * 连接超时定时器：在定时时间内未收到连接回调，则断开socket并重新加入房间
     */
    private void startTimer(final long delay) {
        try {
            FinLog.e(TAG, "start timer----->");
            if (fiveSecondTimer != null) {
                fiveSecondTimer.cancel();
                fiveSecondTimer = null;
            }
            fiveSecondTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (binClient != null) {
                        binClient.disconnect(false);
                        FinLog.d(TAG, "关闭socket通道！");
                    }
                    FinLog.e(TAG, "try to disconnect the socket and retry to connect again!!");
                    joinChannel(localUserID, userName, token, channelId);
                }
            };
            // The delay parameter shadows the delay array field, so the value scheduled here is
            // the one connectToServer picked.
            fiveSecondTimer.schedule(task, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no timer is pending; it is called on connect, on leave, on disconnect and
     * when the address list runs out.
     */
    private void cancelTimer() {
        if (fiveSecondTimer != null) {
            FinLog.e(TAG, "cancel timer!!");
            fiveSecondTimer.cancel();
            fiveSecondTimer = null;
        }
    }

    /**
     * Type 1 follows reJoinChannel and type 0 follows joinChannel, both taken from the static
     * flag.
     */
    private void doJoinChannel() {
        int mayJoinType = isReJoin ? 1 : 0;
        channelBroker.join(token, channelId, mayJoinType, localUserID, userName);
        FinLog.i(TAG, "join channel with channelId==" + channelId + "  status==" + mayJoinType);
    }

    /**
     * Runs on every successful connect, before the join. It refreshes the static version and
     * device fields from the session store, the engine and android.os.Build, then sends them
     * through configBroker.
     */
    private void doGetConfig() {
        if (!TextUtils.isEmpty(RongRTCSessionManager.getInstance().getString("RongRTC_config_version"))) {
            configVersion = RongRTCSessionManager.getInstance().getString("RongRTC_config_version");
        }
        sdkVersion = RongRTCEngine.getInstance().getSDKVersion();
        osVersion = String.valueOf(Build.VERSION.RELEASE);
        deviceModel = String.valueOf(Build.MODEL);
        configBroker.CheckClinetParams(sdkVersion, configVersion, osType, osVersion, deviceModel);
    }

    public void requestWhiteBoardURL() {
        channelBroker.getEWBURL(channelId);
    }

    /**
     * The timeout is cancelled first so a pending retry cannot rejoin after the leave. The leave
     * goes out on the caller's thread, and channelId is cleared afterwards, so requests queued
     * later carry an empty id.
     */
    public void leaveChannel() {
        cancelTimer();
        channelBroker.leave(channelId);
        channelId = "";
        FinLog.i(TAG, "leave channel");
    }

    public void disConnect() {
        // A pending connect timeout would join the channel again after the disconnect.
        cancelTimer();
        if (binClient != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    binClient.disconnect(false);
                    FinLog.d(TAG, "关闭socket通道！");
                }
            });
        }
    }

    public void updateTalkType() {
        channelBroker.updateTalkType();
    }

    public void turnTalkType(int action, int type) {
        channelBroker.turnTalkType(action, type);
    }

    public void screenSharing(int index) {
        channelBroker.screenSharing(index);
    }

    public void updateMediaSteamType(ArrayList<RongRTCContext.MediaStreamTypeMode> mediaStreamTypeModes) {
        channelBroker.updateMediaSteamType(mediaStreamTypeModes);
    }

    // --------------------------------- IBinSocketCallback ---------------------------------

    @Override
    public void disconnected() {
        FinLog.i(TAG, "socket disonnected to signalTransfer manager!");
    }

    @Override
    public void onconnected() {
        cancelTimer();
        FinLog.i(TAG, "cinclient connected!");
        doGetConfig();
        doJoinChannel();
    }

    @Override
    public void connectFailed() {
        if (signalEvents != null) {
            signalEvents.onChannelError("connectFailed!!");
        }
        FinLog.i(TAG, "cinclient connect failed!!");
        connectToServer();
        FinLog.i(TAG, "Retry to connect with other cmp servers");
    }

    /**
     * Send and receive acknowledgements are ignored here.
     */
    @Override
    public void onSendBack(int i) {
    }

    @Override
    public void onRecvBack(int i) {
    }

    // --------------------------------- IBinSocketCallback ---------------------------------

    // --------------------------------- IBinSocketReceiveHandler ---------------------------------
    @Override
    public void received(BinMessage message) {

        // Any message that is not a CinRequest is handled as a response.
        if (message.isMessageType(BinMessageType.CinRequest))
            requestReceived(message.toRequest());
        else
            responseReceived(message.toResponse());
    }

    private void responseReceived(BinResponse response) {
        try {
            // Responses are matched to their transaction by key; the key is removed after the task
            // is queued so a duplicate response finds no transaction and is passed over.
            if (binClient.getSocket().getManager() != null) {
                BinTransaction trans = binClient.getSocket().getManager().get(response.getKey());
                if (trans != null) {
                    BinSocketHandlerThreadPool.addTask(response, trans);
                    trans.removeKey();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the request in a new transaction so it can be answered, dispatches on its method, and
     * then answers with the fixed code -128 for every method, including ones no case matches. The
     * handlers catch their own exceptions, so a bad body still gets a response; an exception while
     * creating the transaction or reading the method skips the response.
     */
    private void requestReceived(BinRequest request) {
        try {
            BinTransaction trans = binClient.getSocket().getManager().create(request, null);
            switch (trans.request().getMethod()) {
                case BinRequestMethod.ChannelNotify:
                    handleChannelNofity(trans.request(), trans.request().Event.getInt64());
                    break;
                case BinRequestMethod.Exchange:
                    handleExchange(trans.request(), trans.request().Type.getInt64());
                    break;
                case BinRequestMethod.EWBService:
                    handleEWBServiceNofity(trans.request(), trans.request().Event.getInt64());
                    break;
                case BinRequestMethod.ChannelManage:
                    channelManageBroker.handleRequest(trans.request(), trans.request().Event.getInt64());
                    break;
            }

            trans.sendResponse((byte) -128);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // --------------------------------- IBinSocketReceiveHandler ---------------------------------

    // --------------------------------- handle request ---------------------------------

    private void handleExchange(BinMessage message, long event) {
        try {
            String userID = message.From.getString(); // CMP的信令转发
            if (event == ExchangeBroker.TYPE_CANDIDATE) {
                if (signalEvents != null) {
                    signalEvents.onRemoteIceCandidate(userID, SignalParser.parseCandidateFromJson(message.getBody().getString()));
                }
                FinLog.i(TAG, "ExchangeBroker.TYPE_CANDIDATE userID:" + userID);
            } else if (event == ExchangeBroker.TYPE_OFFER) {
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, SignalParser.parseSdpFromJson(message.getBody().getString()));
                if (signalEvents != null) {
                    signalEvents.onOfferReceived(userID, sdp);
                }
                FinLog.i(TAG, "ExchangeBroker.TYPE_OFFER userID:" + userID);
            } else if (event == ExchangeBroker.TYPE_ANSWER) {
                SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, SignalParser.parseSdpFromJson(message.getBody().getString()));
                if (signalEvents != null) {
                    signalEvents.onRemoteDescription(userID, sdp);
                }
                FinLog.i(TAG, "ExchangeBroker.TYPE_ANSWER userID:" + userID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleChannelNofity(BinMessage message, long event) {
        try {
            // The sender id comes from header -5 for every event. In the joined case, absent
            // optional headers fall back to defaults, so a bare join reports name "", type 0 and
            // talk type 1.
            String userId = message.getHeader((byte) -5).getString();
            if (event == ChannelNotifyBroker.EVENT_JOINED) {
                String name = "";
                if (message.containsHeader((byte) 29)) {
                    name = message.getHeader((byte) 29).getString();
                }
                long type = 0; // AVStatus
                if (message.containsHeader((byte) 10)) {
                    type = message.getHeader((byte) 10).getInt64();
                }
                long talkType = 1; // TalkType
                if (message.containsHeader((byte) 22)) {
                    talkType = message.getHeader((byte) 22).getInt64();
                }
                if (signalEvents != null) {
                    signalEvents.onUserJoined(userId, name, type, talkType, 0);
                }
                FinLog.i(TAG, "ChannelNotifyBroker.EVENT_JOINED userID:" + userId + "  Type == " + type + ",,talkType==" + talkType + ",,userName=" + name);
            } else if (event == ChannelNotifyBroker.EVENT_LEFT) {
                // Unlike the joined and offer-request cases, header 10 is read here without a
                // containsHeader check; any exception lands in the catch below and no callback is
                // made.
                long type = message.getHeader((byte) 10).getInt64();
                if (signalEvents != null) {
                    signalEvents.onUserLeft(userId, type);
                }
                FinLog.i(TAG, "ChannelNotifyBroker.EVENT_LEFT userID:" + userId + ",,Type=" + type);
            } else if (event == ChannelNotifyBroker.EVENT_OFFER_REQUEST) {
                long type = 0;
                if (message.containsHeader((byte) 10)) {
                    type = message.getHeader((byte) 10).getInt64();
                }
                if (signalEvents != null) {
                    signalEvents.onOfferRequest(userId, type);
                }
                FinLog.i(TAG, "ChannelNotifyBroker.EVENT_OFFER_REQUEST userID:" + userId + ",,type=" + type);
            } else if (event == ChannelNotifyBroker.EVENT_TURN_TALKTYPE) {
                // For this event, header 22 is read as the action and header 10 as the type.
                long action = message.getHeader((byte) 22).getInt64();
                long type = message.getHeader((byte) 10).getInt64();
                FinLog.d("handleChannelNofity turnTalkType: userId=" + userId + "  action=" + action + "  type=" + type);
                if (signalEvents != null) {
                    signalEvents.onNotifyUpdateUserTalkType(userId, action, type);
                }
            } else if (event == ChannelNotifyBroker.EVENT_SCREEN_SHARING) {
                // Header 22 is read here as the screen sharing index.
                long index = message.getHeader((byte) 22).getInt64();
                FinLog.d("handleChannelNofity screen sharing: index=" + index);
                if (signalEvents != null) {
                    signalEvents.onNotifyScreenSharing(userId, index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the create notification reaches a callback; other events are ignored.
     */
    private void handleEWBServiceNofity(BinMessage message, long event) {
        try {
            String userId = message.getHeader((byte) -5).getString();
            if (event == ChannelBroker.EVENT_CREATENOTIFY) {
                if (signalEvents != null)
                    signalEvents.onNotifyCreateEWB(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------- handle request ---------------------------------

    public void sendSdpSignal(final String userID, final SessionDescription sdp) {
        // Only OFFER and ANSWER are sent, and any other type is just logged. The SDP JSON is built
        // twice, once for the send and once for the log line.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (SessionDescription.Type.OFFER.equals(sdp.type)) {
                    exchangeBroker.exchangOffer(channelId, localUserID, userID, SignalConstructor.constructSdp(sdp.description, sdp.type));
                } else if (SessionDescription.Type.ANSWER.equals(sdp.type)) {
                    exchangeBroker.exchangAnswer(channelId, localUserID, userID, SignalConstructor.constructSdp(sdp.description, sdp.type));
                }
                FinLog.i(TAG, "sendSdpSignal:" + sdp.type + "\nto:" + userID + "\nsdp:" + SignalConstructor.constructSdp(sdp.description, sdp.type));
            }
        });
    }

    public void sendLocalIceCandidate(final String userID, final IceCandidate candidate) {
        // The candidate is serialized and sent with channelId and localUserID as they stand when
        // the task runs.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                exchangeBroker.exchangCandidate(channelId, localUserID, userID, SignalConstructor.constructCandidate(candidate));
                FinLog.i(TAG, "sendLocalIceCandidate:" + candidate.sdp + "\nto:" + userID);
            }
        });
    }

    public void sendLocalIceCandidateRemovals(final String userID, final IceCandidate[] candidates) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
