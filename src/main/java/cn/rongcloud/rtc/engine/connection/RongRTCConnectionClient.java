/*
 * Wraps one peer connection for a conference participant. It builds the connection with the
 * configured ICE, bundle and encryption settings, runs the offer/answer exchange through two SDP
 * observers, and rewrites every SDP so the configured video codec comes first and carries bitrate
 * limits. Remote ICE candidates are held in a queue until the relevant description is set, then
 * drained. Connection events are passed to the events callback on the executor or the main thread.
 * When ICE drops, a timer sends ICE-restart offers and finally asks the single manager to rejoin
 * the channel.
 */
package cn.rongcloud.rtc.engine.connection;

import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.DataChannel;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.RongRTCConnection;
import cn.rongcloud.rtc.core.RongRTCConnectionFactory;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.binstack.json.module.StatusReportParser;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RongRTCLib的连接处理类，处理所有与WebRTC对等体相关的操作。
 */
public class RongRTCConnectionClient {

    private static final String TAG = "RongRTCConnectionClient";
    /**
     * Constraint key whose value, taken from the isSRTP setting, turns DTLS-SRTP key agreement on
     * or off.
     */
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    /**
     * Period in milliseconds between ICE retry ticks once the connection reports DISCONNECTED.
     */
    private static final long ICE_CONNECT_PERIOD = 10000;
    /**
     * Set from outside; createOffer treats the value 2 as server support for the tiny stream, and
     * changeToObserverOrNormal passes it on.
     */
    public long streamtype;
    /**
     * Static, so it is shared by every client. Keys are track IDs and values are the user ID taken
     * from the stream label. The stats parser uses it to attribute reports, and onAddStream and
     * onRemoveStream maintain it.
     */
    public static HashMap<String, String> userIdTrackIdMap = new HashMap<>();

    /**
     * Receives connection events; the connection holds it from creation on.
     */
    private final PCObserver pcObserver = new PCObserver();
    /**
     * Used both for createOffer/createAnswer and for setLocalDescription, so its onSetSuccess runs
     * the local branch.
     */
    private final SDPObserver localSdpObserver = new SDPObserver(true);
    /**
     * Used only for setRemoteDescription, so its onSetSuccess runs the remote branch.
     */
    private final SDPObserver remoteSdpObserver = new SDPObserver(false);

    //Creating One-to-One Connection
    private RongRTCConnection rongRTCConnection;
    private MediaStream mediaStream;
    private RongRTCConnectionEvents events;
    private RongRTCConnectionFactory factory;

    // conference related
    public String userID;
    /**
     * Set by the first reportError; after that creation, offers, answers, candidates and stats all
     * stop.
     */
    private boolean isError;
    /**
     * Non-null while candidates are being buffered; drainCandidates sets it to null.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    /**
     * Stays null unless the engine has tiny-stream creation enabled at construction.
     */
    private MediaStream mediaStreamTiny;

    /**
     * True after createOffer, false after createAnswer or connection creation; it picks the branch
     * in SDPObserver.onSetSuccess.
     */
    private boolean isInitiator;

    private MediaConstraints sdpMediaConstraints;

    // Queued remote ICE candidates are consumed only after both local and
    // remote descriptions are set.
    private LooperExecutor executor;
    /**
     * Last local description created. createOffer sends it again while an offer is still SENDING.
     */
    SessionDescription localSdp;

    /**
     * SENDING from the moment our offer is set locally until a remote description is applied. It
     * starts as DONE, so an ANSWER arriving with no offer pending is dropped.
     */
    private OfferStatus offerStatus = OfferStatus.DONE;
    /**
     * Guards closeInternal against reentry and makes offer creation, remote description setting
     * and the SDP callbacks skip their work during close.
     */
    private boolean isClosing = false;
    private StatsObserver statsObserver = new StatsObserver() {
        @Override
        public void onComplete(StatsReport[] reports) {
            // Runs on the stats thread once per second; the shared track-to-user map lets reports
            // be tied to users.
            statusReportParser.parse(reports, userIdTrackIdMap);
        }
    };

    StatusReportParser statusReportParser = new StatusReportParser();

    /**
     * Stats polling timer, created once by the first successful onAddStream.
     */
    private Timer timer;
    /**
     * ICE retry timer; it is non-null only while a retry schedule runs.
     */
    private Timer IceTimer = null;
    /**
     * Number of ICE-restart offers sent. exitScheduleIce does not reset it, so attempts from
     * earlier disconnects count toward the limit of three.
     */
    private int IceConnectTimes = 0;

    /**
     * 会议连接构造函数.
     */
    RongRTCConnectionClient(String userID, final RongRTCConnectionEvents events, final LooperExecutor executor, RongRTCConnectionFactory factory, MediaStream mediaStream, MediaStream mediaStreamTiny) {
        this.userID = userID;
        this.events = events;
        this.executor = executor;
        this.factory = factory;
        this.mediaStream = mediaStream;
        // The tiny stream is kept only when the engine enables it, so later code can treat a null
        // field as no tiny stream.
        if (RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
            this.mediaStreamTiny = mediaStreamTiny;
        }
        // The connection is created at once, so rongRTCConnection is set when the constructor
        // returns unless the factory was null.
        createRongRTCConnectionInternal();
    }

    // Creates RongRTC connection for multiple conference
    private void createRongRTCConnectionInternal() {
        // With no factory, rongRTCConnection stays null and every later public call returns early
        // on its null check.
        if (factory == null || isError) {
            FinLog.e(TAG, "RongRTCConnectionFactory is not created");
            return;
        }

        FinLog.d(TAG, "Create RongRTC connection.");
        // A fresh queue for each connection, so candidates that arrive before any description is
        // set are buffered.
        queuedRemoteCandidates = new LinkedList<IceCandidate>();

        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, String.valueOf(RongRTCContext.ConfigParameter.isSRTP)));
        FinLog.d(TAG, "DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT= " + String.valueOf(RongRTCContext.ConfigParameter.isSRTP));

        List<RongRTCConnection.IceServer> iceServers = new ArrayList<>();
        // Only connection mode "0" adds a relay server; in any other mode the ICE server list is
        // empty.
        if ("0".equals(RongRTCContext.ConfigParameter.connectionMode)) {
            iceServers.add(new RongRTCConnection.IceServer("turn:turn.rtc.example:3478?transport=udp", "TURN_USERNAME", "TURN_PASSWORD"));
        }
        RongRTCConnection.RTCConfiguration rtcConfig = new RongRTCConnection.RTCConfiguration(iceServers);

        // Max-bundle with required RTCP mux puts all media on one transport, and continual
        // gathering keeps collecting candidates after the first set.
        rtcConfig.tcpCandidatePolicy = RongRTCConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.bundlePolicy = RongRTCConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = RongRTCConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = RongRTCConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = RongRTCConnection.KeyType.ECDSA;

        // An encrypt file path switches the connection to the XOR file encryption type; otherwise
        // external encryption is set to none at the connection level.
        if (!TextUtils.isEmpty(RongRTCContext.ConfigParameter.encryptFilePath)) {
            FinLog.d(TAG, "使用外部加密文件进行加密！");
            rtcConfig.encryptFilePath = RongRTCContext.ConfigParameter.encryptFilePath;
            rtcConfig.externalEncryptType = RongRTCConnection.ExternalEncryptType.ExternalEncryptFileXor;
        } else {
            rtcConfig.externalEncryptType = RongRTCConnection.ExternalEncryptType.ExternalEncryptNone;
        }
        // pcObserver receives every event from this connection from here on.
        rongRTCConnection = factory.createRongRTCConnection(rtcConfig, pcConstraints, pcObserver);

        isInitiator = false;
        // This flag is set on the shared factory, not only on this connection.
        if (RongRTCContext.ConfigParameter.enableExternalEncrypt) {
            factory.setExternalEncrypt(true);
        } else {
            factory.setExternalEncrypt(false);
        }
        Logging.enableTracing("logcat:",
                EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT));
        FinLog.d(TAG, "RongRTC connection created." + rongRTCConnection);
        // Observers send nothing, so the local stream is only added for other user types.
        if (RongRTCContext.ConfigParameter.userType == RongRTCEngine.UserType.RongRTC_User_Observer) {
            FinLog.i(TAG, "处于观察者模式，不传递本地视频流");
        } else {
            rongRTCConnection.addStream(mediaStream);
        }

    }

    /**
     * 关闭Peer连接，并在关闭后通知事件回调。
     */
    public synchronized void close() {
        closeInternal();
    }

    /**
     * 内部方法，关闭Peer连接。
     */
    private void closeInternal() {
        // Makes a second close, or one reached from a callback during close, return at once.
        if (isClosing) {
            return;
        }
        isClosing = true;
        // Stops ICE retries first, so a pending tick cannot create an offer on a connection that
        // is being disposed.
        exitScheduleIce();


        if (rongRTCConnection != null) {
            // Stops stats polling before dispose, because the task reads rongRTCConnection on its
            // own thread.
            if (timer != null) {
                timer.cancel();
            }
            FinLog.d(TAG, "trying to close RongRTC connetion: " + rongRTCConnection.getClass().toString());

            if (mediaStream != null) {
                rongRTCConnection.removeStream(mediaStream);
            }
            if (mediaStreamTiny != null) {
                // The tiny stream is removed only while tiny-stream creation is still enabled on
                // the engine.
                if (RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
                    rongRTCConnection.removeStream(mediaStreamTiny);
                }
            }
            rongRTCConnection.dispose();
            rongRTCConnection = null;
            FinLog.d(TAG, "RongRTC connection closed.");
        }
        // The closed event fires even when there was no connection to dispose. isClosing is then
        // cleared so the client could be closed again.
        events.onRongRTCConnectionClosed(userID);
        isClosing = false;
    }

    //定时获取连接状态信息
    private void getStats() {
        // Only one stats timer is made per client. Its first poll runs after one second, then it
        // polls every second.
        if (timer == null) {
            if (rongRTCConnection != null && !isError) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        boolean success = rongRTCConnection.getStats(statsObserver, null);
                        if (!success) {
                            FinLog.e(TAG, "getStats() returns false!");
                        }
                    }
                }, 1000, 1000);
            }
        }
    }

    // sdp 约束
    private MediaConstraints getSdpMediaConstraints(boolean isIceRestart) {
        // A new constraint set is built each call. Both offers and answers ask to receive audio
        // and video, and ICE restart is stated either way.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (isIceRestart) {
            sdpMediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("IceRestart", "true"));
        } else {
            sdpMediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("IceRestart", "false"));

        }
        return sdpMediaConstraints;
    }

    //IsToObserver = true:切换为观察者；false:切换为普通用户
    public void changeToObserverOrNormal(boolean IsToObserver, MediaStream mediaStream) {
        // Switching to the mode already in force does nothing. Otherwise the global userType is
        // changed, which affects every client reading it.
        if (IsToObserver) {
            if (RongRTCContext.ConfigParameter.userType == RongRTCEngine.UserType.RongRTC_User_Observer) {
                return;
            }
            RongRTCContext.ConfigParameter.userType = RongRTCEngine.UserType.RongRTC_User_Observer;
            // Removes the stream passed by the caller, plus the tiny stream if one is held.
            rongRTCConnection.removeStream(mediaStream);
            if (mediaStreamTiny != null) {
                rongRTCConnection.removeStream(mediaStreamTiny);
            }
        } else {
            if (RongRTCContext.ConfigParameter.userType == RongRTCEngine.UserType.RongRTC_User_Normal) {
                return;
            }
            RongRTCContext.ConfigParameter.userType = RongRTCEngine.UserType.RongRTC_User_Normal;
            // Only the main stream is added back. createOffer may add the tiny stream again when
            // streamtype is 2.
            rongRTCConnection.addStream(mediaStream);
        }

        // The media set changed, so a new offer with ICE restart is sent using the current
        // streamtype.
        createOffer(true, streamtype);

    }

    public void createOffer(boolean isIceRestart, long streamtype) {
        if (rongRTCConnection == null || isError || isClosing) {
            return;
        }
        // While an offer is still waiting for its answer, the stored offer is sent again rather
        // than a new one created. This also happens on ICE retry ticks.
        if (offerStatus == OfferStatus.SENDING) {
            FinLog.e(TAG, "已经创建过Offer，本次不创建，再次发送！");
            events.onLocalDescription(userID, localSdp);
        } else {
            FinLog.d(TAG, " Create OFFER");
            FinLog.d(TAG, streamtype == 2 ? "服务端支持大小流" : "服务端不支持大小流");

            // Example: streamtype 2, tiny streams enabled and a normal user, so the tiny stream is
            // added once. containsStream stops duplicates on later offers.
            if (RongRTCEngine.getInstance().getCreateTinyStreamEnabledState()) {
                if (streamtype == 2 && RongRTCContext.ConfigParameter.userType != RongRTCEngine.UserType.RongRTC_User_Observer
                        && !rongRTCConnection.containsStream(mediaStreamTiny)) {
                    rongRTCConnection.addStream(mediaStreamTiny);
                }
            }
            // Set before createOffer so that onSetSuccess for the local offer takes the initiator
            // branch and moves to SENDING.
            isInitiator = true;
            if (!isClosing) {
                rongRTCConnection.createOffer(localSdpObserver, getSdpMediaConstraints(isIceRestart));
            }

        }
    }

    /**
     * Unlike createOffer, this checks only for a missing connection and an error, not for
     * isClosing.
     */
    public void createAnswer() {
        if (rongRTCConnection == null || isError) {
            return;
        }

        FinLog.d(TAG, " create ANSWER");
        // The answerer path: onSetSuccess for the local answer sends it and then drains the queued
        // candidates.
        isInitiator = false;
        rongRTCConnection.createAnswer(localSdpObserver, getSdpMediaConstraints(false));
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        // Runs on the executor thread, so the checks below see the state at run time, not at call
        // time.
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (rongRTCConnection == null || isError) {
                            return;
                        }

                        // Remote candidates are buffered until drainCandidates sets the queue to
                        // null. After that point they go straight to the connection. The queue is
                        // created again for each new connection.
                        // Under the same lock as drainCandidates, which the SDP callbacks call from
                        // another thread.
                        synchronized (RongRTCConnectionClient.this) {
                            if (queuedRemoteCandidates != null) {
                                queuedRemoteCandidates.add(candidate);
                            } else {
                                rongRTCConnection.addIceCandidate(candidate);
                            }
                        }
                    }
                }
        );
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (rongRTCConnection == null || isError) {
                            return;
                        }
                        // Drain the queued remote candidates if there is any so that
                        // they are processed in the proper order.
                        drainCandidates();
                        rongRTCConnection.removeIceCandidates(candidates);
                    }
                }
        );
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        if (rongRTCConnection == null || isError || isClosing) {
            FinLog.e(TAG, "blinkConnection == null，放弃本次设置");
        } else if (offerStatus == OfferStatus.DONE && sdp.type == SessionDescription.Type.ANSWER) {
            FinLog.e(TAG, "已经设置过一次SDP，放弃本次设置");
        } else if (offerStatus == OfferStatus.SENDING && sdp.type == SessionDescription.Type.OFFER) {
            FinLog.e(TAG, "有未发送的OFFER SDP，放弃本次设置");
        } else {
            // keepFormat is true only for the first remote description, and preferCodec then adds
            // the start bitrate.
            boolean keepFormat = rongRTCConnection.getRemoteDescription() == null;
            String sdpDescription = sdp.description;
            sdpDescription = preferCodec(sdpDescription, RongRTCContext.ConfigParameter.connectionCodecs, false, keepFormat);
            FinLog.d(TAG, "Set remote SDP:" + sdp.type + "\n" + sdpDescription.toString());
            SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
            if (!isClosing) {
                rongRTCConnection.setRemoteDescription(remoteSdpObserver, sdpRemote);
            }
            // Applying any remote description ends the SENDING state, so createOffer will build a
            // new offer next time.
            offerStatus = OfferStatus.DONE;
        }
    }

    /**
     * Only the first error reaches the events callback. Later ones are just logged, and isError
     * then blocks most operations.
     */
    private void reportError(final String errorMessage) {
        FinLog.e(TAG, "RongRTC connection error: " + errorMessage);
        if (!isError) {
            events.onRongRTCConnectionError(userID, errorMessage);
            isError = true;
        }
    }

    // 将指定编解码器设为首选并写入码率参数，返回修改后的SDP字符串。
    // isFirst 为 true 时额外写入起始码率
    private String preferCodec(
            String sdpDescription, String codec, boolean isAudio, boolean isFirst) {
        // Returns the SDP as CRLF-separated lines, each ending in CRLF and with empty lines
        // dropped. The video m-line is rewritten and bitrate lines are added.
        String[] lines = sdpDescription.split("\r\n");

        //防止服务端返回\n字符而不是\r\n，导致解析出错问题

        if (lines.length == 1) {
            final String[] actualArrays = sdpDescription.split("\n");
            if (actualArrays.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (String next : actualArrays) {
                    sb.append(next).append("\r\n");
                }
                sdpDescription = sb.toString();
                lines = sdpDescription.split("\r\n");
            }
        }
        int mLineIndex = -1;
        String codecrtpMap = null;
        // 用于查找类似`a=rtpmap:96 VP8/90000`的行
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        // Callers pass isAudio false, so these calls work on the video m-line.
        String mediaDescription = "m=video ";
        if (isAudio) mediaDescription = "m=audio ";
        String a_candidate = "a=candidate";
        String bitRate_format = "\r\na=fmtp:%s x-google-min-bitrate=%d;";
        String bitRate_max_format = "\r\nb=AS:%d";
        String rate_format = "x-google-start-bitrate=%d";
        String a_mid_video = "a=mid:video";

        for (int i = 0; i < lines.length; i++) {
            // If there are several m=video lines, the last one wins. The m-line itself skips the
            // other checks in this loop.
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }

            if (lines[i].startsWith(a_mid_video)) {
                // Adds a CRLF and a b=AS line carrying maxRate right after each video mid line. It
                // stays in the same array entry until the final join.
                lines[i] += String.format(bitRate_max_format,
                        RongRTCContext.ConfigParameter.maxRate);
            }
            if (lines[i].startsWith(a_candidate)) {
                FinLog.d(TAG, lines[i]);
            }

            // 去掉 extmap:5 行，拼接时跳过空行
            if (lines[i].contains("extmap:5")) {
                // Emptied lines are dropped when the lines are joined again.
                lines[i] = "";
            }

            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                // When several rtpmap lines match, each gets its own fmtp line, but the last match
                // decides which payload type moves to the front.
                codecrtpMap = codecMatcher.group(1);
                // Each matching rtpmap line gets an fmtp line for its own payload type.
                StringBuffer sb = new StringBuffer(String.format(bitRate_format, codecrtpMap,
                        RongRTCContext.ConfigParameter.minRate));
                // For example, minRate 100 and maxRate 900 give a start bitrate of 500. After the
                // first format rate_format no longer holds a placeholder, so later matches reuse
                // that text. VIDEOMODE is cleared so it applies only once.
                if (isFirst || RongRTCUtils.VIDEOMODE) {
                    int medium_rate = (RongRTCContext.ConfigParameter.minRate +
                            RongRTCContext.ConfigParameter.maxRate) / 2;
                    rate_format = String.format(rate_format, medium_rate);
                    sb.append(rate_format);
                    RongRTCUtils.VIDEOMODE = false;
                }
                lines[i] += sb.toString();
                continue;
            }
        }
        // With no video m-line or no matching codec the lines are only joined again, but the
        // bitrate edits made above are kept.
        if (mLineIndex == -1 || codecrtpMap == null) {
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    sb.append(line).append("\r\n");
                }
            }
            sdpDescription = sb.toString();
        }
        if (mLineIndex == -1) {
            FinLog.w(TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
        } else if (codecrtpMap == null) {
            FinLog.w(TAG, "No rtpmap for " + codec);
        } else {
            FinLog.d(TAG, "Found " + codec + " rtpmap " + codecrtpMap + ", prefer at "
                    + lines[mLineIndex]);
            // Needs at least four fields: m=video, port, protocol and one or more payload types.
            String[] origLineParts = lines[mLineIndex].split(" ");
            if (origLineParts.length > 3) {
                StringBuilder newMLine = new StringBuilder();
                int origPartIndex = 0;
                // Format is: m=<media> <port> <proto> <fmt> ...
                newMLine.append(origLineParts[origPartIndex++]).append(" ");
                newMLine.append(origLineParts[origPartIndex++]).append(" ");
                newMLine.append(origLineParts[origPartIndex++]).append(" ");
                // For example, "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with payload type 98 becomes
                // "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97".
                newMLine.append(codecrtpMap);
                for (; origPartIndex < origLineParts.length; ++origPartIndex) {
                    if (!origLineParts[origPartIndex].equals(codecrtpMap)) {
                        newMLine.append(" ").append(origLineParts[origPartIndex]);
                    }
                }
                lines[mLineIndex] = newMLine.toString();
                FinLog.d(TAG, "Change media description: " + lines[mLineIndex]);
            } else {
                FinLog.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    sb.append(line).append("\r\n");
                }
            }
            sdpDescription = sb.toString();
        }
        return sdpDescription;
    }

    /**
     * Synchronized on this client, the same lock addRemoteIceCandidate uses. Once the queue is
     * null, a later call does nothing.
     */
    private synchronized void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            FinLog.d(TAG, "Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                rongRTCConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * SENDING lasts from our offer being set locally until a remote description is applied; DONE
     * at all other times.
     */
    enum OfferStatus {
        SENDING, DONE
    }

    // Implementation detail: observe RongRTC connection events and send
    // them to the executor thread for execution.
    private class PCObserver implements RongRTCConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Candidates are passed on with this client's userID on the executor thread so the
            // signaling layer can forward them.
            executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            events.onIceCandidate(userID, candidate);
                        }
                    }
            );
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            events.onIceCandidatesRemoved(userID, candidates);
                        }
                    }
            );
        }

        @Override
        public void onSignalingChange(RongRTCConnection.SignalingState newState) {
            FinLog.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(RongRTCConnection.IceConnectionState newState) {
            FinLog.e(TAG, "IceConnectionState: " + newState);
            // CONNECTED stops the retry schedule. DISCONNECTED starts it or restarts it, replacing
            // any running timer.
            if (newState == RongRTCConnection.IceConnectionState.CONNECTED) {
                exitScheduleIce();
            } else if (newState == RongRTCConnection.IceConnectionState.DISCONNECTED) {
                startScheduleIce();
            } else if (newState == RongRTCConnection.IceConnectionState.FAILED) {
            }
        }

        @Override
        public void onIceGatheringChange(RongRTCConnection.IceGatheringState newState) {
            FinLog.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            FinLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            // Runs on the main thread because the remote video track is handed to the view
            // manager.
            executor.executeInMainThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (rongRTCConnection == null || isError) {
                                return;
                            }
                            // Streams with more than one audio or video track, or labelled
                            // "default", are reported as errors. This stops the client.
                            if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1
                                    || "default".equals(stream.label())) {
                                reportError("Weird-looking stream: " + stream);
                                return;
                            }
                            getStats();

                            // The stream label is used as the remote user ID for the track map,
                            // the connected-user list and the view manager.
                            String userId = stream.label();
                            FinLog.d(TAG, "onAddStream!! start userId == " + userId);

                            if (stream.audioTracks.size() == 1) {
                                AudioTrack remoteAudioTrack = stream.audioTracks.get(0);
                                String trackId = remoteAudioTrack.id();
                                userIdTrackIdMap.put(trackId, userId);
                            }
                            if (RongRTCContext.getInstance() != null && RongRTCContext.getInstance().getAudioVideoClient() != null) {
                                RongRTCContext.getInstance().getAudioVideoClient().addConnectedUserId(userId);
                            }
                            events.onIceConnected(userId);

                            if (stream.videoTracks.size() == 1) {
                                VideoTrack remoteVideoTrack = stream.videoTracks.get(0);
                                userIdTrackIdMap.put(remoteVideoTrack.id(), userId);
                                FinLog.d(TAG, "onAddStream!!  videoTrack == " + remoteVideoTrack);
                                //将远端视频轨道交给视图管理器
                                RongRTCVideoViewManager.getInstance().setVideoTrack(userId, remoteVideoTrack);
                            }
                        }
                    }
            );
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            // Only the first audio and first video track IDs are removed, which matches the
            // single-track streams onAddStream accepts.
            if (stream.audioTracks.size() != 0) {
                userIdTrackIdMap.remove(stream.audioTracks.get(0).id());
            }
            if (stream.videoTracks.size() != 0) {
                userIdTrackIdMap.remove(stream.videoTracks.get(0).id());
            }
            final String removedUserId = stream.label();
            FinLog.d(TAG, "onRemoveStream -- userId == " + removedUserId);
            // Unlike onAddStream, this runs on the connection's callback thread and only moves the
            // user-destroyed notice to the main thread.
            if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
                RongRTCContext.getInstance().getAudioVideoClient().removeConnectedUserId(removedUserId);
            }

            if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
                executor.executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        RongRTCEngine.getInstance().getRongRTCEngineEventHandler().OnNotifyUserVideoDestroyed(removedUserId);
                    }
                });
            }

        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            // Any data channel counts as an error, so receiving one stops this client.
            reportError("AppRTC doesn't use data channels, but got: " + dc.label()
                    + " anyway!");
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }

    // Implementation detail: handle offer creation/signaling and answer setting,
    // as well as adding remote ICE candidates once the answer SDP is set.
    private class SDPObserver implements SdpObserver {
        /**
         * Chooses between the local and remote branches of onSetSuccess.
         */
        private boolean isSetLocal = false;

        public SDPObserver(boolean setLocal) {
            this.isSetLocal = setLocal;
        }

        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            boolean keepFormat;

            String sdpDescription = origSdp.description;
            // Audio-only sessions keep the SDP as created. Otherwise the codec is preferred, with
            // the start bitrate only while no remote description is set yet.
            if (!RongRTCContext.ConfigParameter.isAudioOnly && rongRTCConnection != null) {
                // A connection closed before the create callback fires is left alone here and
                // by the check below.
                keepFormat = rongRTCConnection.getRemoteDescription() == null;
                sdpDescription = preferCodec(sdpDescription, RongRTCContext.ConfigParameter.connectionCodecs, false, keepFormat);
            }

            // localSdp is stored before the closing check, so createOffer can still send it again
            // later.
            localSdp = new SessionDescription(origSdp.type, sdpDescription);

            if (rongRTCConnection == null || isError || isClosing) {
                return;
            }
            FinLog.d(TAG, "Set local SDP from " + localSdp.type + "\n" + localSdp.description.toString());

            // The same observer is used, so its onSetSuccess runs with isSetLocal true.
            rongRTCConnection.setLocalDescription(localSdpObserver, localSdp);
        }


        @Override
        public void onSetSuccess() {
            if (rongRTCConnection == null || isError || isClosing) {
                return;
            }


            // Only the initiator enters SENDING after its own offer is set, before the offer is
            // handed on to be sent. That state is what lets setRemoteDescription accept the
            // matching answer, even one that comes back at once.
            if (isInitiator) {
                if (isSetLocal) {
                    FinLog.d(TAG, "Local SDP set succesfully");
                    offerStatus = OfferStatus.SENDING;
                    events.onLocalDescription(userID, localSdp);
                } else {
                    FinLog.d(TAG, "Remote SDP set succesfully");
                    drainCandidates();
                }
            } else {
                // The answerer sends its answer, then drains the candidates that were queued since
                // the connection was created. Setting the remote offer alone leaves them queued.
                if (isSetLocal) {
                    FinLog.d(TAG, "Local SDP set succesfully");
                    events.onLocalDescription(userID, localSdp);
                    drainCandidates();
                } else {
                    FinLog.d(TAG, "Remote SDP set succesfully");
                }
            }
        }

        @Override
        public void onCreateFailure(final String error) {
            // Creation and set failures both go through reportError, so only the first one reaches
            // the callback.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }

    private void startScheduleIce() {
        try {

            // At most one retry timer runs; a second DISCONNECTED replaces the timer without
            // resetting the count.
            if (IceTimer != null) {
                exitScheduleIce();
            }
            IceTimer = new Timer();
            // The first tick is after one second, then one every ICE_CONNECT_PERIOD. Ticks one to
            // three each send an ICE-restart offer with streamtype 1, so the tiny stream is not
            // added. The fourth stops the timer, resets the count, and disconnects and rejoins
            // through the single manager.
            IceTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (IceConnectTimes < 3) {
                        createOffer(true, 1);
                        IceConnectTimes++;

                    } else {

                        exitScheduleIce();
                        IceConnectTimes = 0;
                        RongRTCContext.getInstance().getSingleManager().disConnect();
                        RongRTCContext.getInstance().getSingleManager().reJoinChannel();

                    }
                }
            }, 1000, ICE_CONNECT_PERIOD);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Can be called when no timer exists. It is used both when ICE connects and when the client
     * closes.
     */
    private void exitScheduleIce() {
        if (IceTimer != null) {
            IceTimer.cancel();
            IceTimer = null;
        }

    }
}
