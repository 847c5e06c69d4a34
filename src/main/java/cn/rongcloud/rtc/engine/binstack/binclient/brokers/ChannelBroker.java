/*
 * Channel signaling client that sends join, leave, ping, talk-type, screen-sharing, media-stream
 * and whiteboard-URL requests over the BinClient socket. It turns the replies into app broadcasts
 * and SignalEvents callbacks. Each request carries the event header plus channel headers and is
 * sent with this broker as listener. Replies therefore come back through onResponseOk and
 * onRespNotOk, which dispatch first on request method (whiteboard service or channel) and then on
 * event. A successful join starts a ten-second ping timer and queries the whiteboard URL, while
 * leave or a run of ping failures stops the timer.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import android.os.Bundle;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.RongRTCResponseCode;
import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponseCode;
import cn.rongcloud.rtc.engine.binstack.json.parser.JsonManager;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.broadcast.BluetoothUtil;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.signal.SignalEvents;
import cn.rongcloud.rtc.engine.broadcast.Broadcast;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelBroker extends BaseBroker {
    public static String TAG = "ChannelBroker";
    /**
     * Event numbers repeat across methods (EVENT_QUERY and EVENT_PING are both 3). This works
     * because replies are split by request method before the event is compared.
     */
    public static final int EVENT_GET = 1;
    public static final int EVENT_QUERY = 3;
    public static final int EVENT_LEAVE = 2;
    public static final int EVENT_PING = 3;
    public static final int EVENT_JOIN = 4;
    public static final int EVENT_UPDATE_TALKTYPE = 5;
    public static final int EVENT_CREATENOTIFY = 2;
    public static final int EVENT_SCREENSHARING = 9;
    public static final int EVENT_TURNTALKTYPE = 16;
    public static final int EVENT_UPDATE_MEDIASTREAMTYPE = 17;


    private IBinSocket _socket;
    /**
     * Only join sets this. turnTalkType, screenSharing, keepAlive, updateTalkType,
     * updateMediaSteamType and the post-join whiteboard query all send it, so they rely on join
     * having run.
     */
    String channelId;
    /**
     * Ping interval in milliseconds, and also the delay before the first ping.
     */
    private static final long KEEP_USER_ALIVE_PERIOD = 10 * 1000;
    /**
     * Null whenever no ping schedule is running; exitScheduleKeepAlive restores that state.
     */
    private Timer keepAliveTimer = null;
    /**
     * Count of consecutive ping failures. It is reset by join, by each OK ping reply, and when the
     * threshold in keepAliveFailed fires.
     */
    private int keepAliveFailedTimes = 0;
    private SignalEvents signalEvents;

    public ChannelBroker(SignalEvents signalEvents) {
        this.signalEvents = signalEvents;
        // Takes the BinClient singleton, so the base sendRequest used by keepAlive works without
        // init.
        _client = BinClient.getInstance();
    }

    public void join(String token, final String channel_id, int type, String mediaId, String userName) {
        // Reset so that ping failures from an earlier session don't count toward the threshold.
        keepAliveFailedTimes = 0;
        channelId = channel_id;
        FinLog.i(TAG, "ChannelBroker.join");
        _socket = _client.getSocket();
        // method 3 is POST; header keys: 29 user name, 18 channel id, 10 user type, 20 device id,
        // 21 device type, 32 media id, 19 join type, 22 talk type, 36 protocol version
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_JOIN);
        addHeader(request, (byte) 29, userName);
        addHeader(request, (byte) 18, channel_id);
        // Observers send user type 2 and talk type 3. Other users send user type 1 and talk type 0
        // when audio-only, or 1 otherwise.
        addHeader(request, (byte) 10,
                RongRTCContext.ConfigParameter.userType == RongRTCEngine.UserType.RongRTC_User_Observer ? 2L : 1L);
        addHeader(request, (byte) 20, RongRTCSessionManager.getInstance().getString("RongRTC_uuid"));
        addHeader(request, (byte) 21, 2L);
        if(RongRTCContext.ConfigParameter.hasMediaId) {
            // Header 32 is present only when hasMediaId is set.
            addHeader(request, (byte) 32, mediaId);
        }
        addHeader(request, (byte) 19, type);
        if(RongRTCContext.ConfigParameter.userType == RongRTCEngine.UserType.RongRTC_User_Observer) {
            addHeader(request, (byte) 22, 3L);
        }else {
            addHeader(request, (byte) 22, RongRTCContext.ConfigParameter.isAudioOnly ? 0L : 1L);
        }
         addHeader(request, (byte) 36, 1L);
        addBody(request, new BinBody(token));
        // Unlike the other requests, a join without a connected socket is reported to the app as a
        // connection failure with Connection_Socket_InitFailed. No transaction is made, so no
        // callback follows.
        if (_socket != null && _socket.isConnected()) {
            // The socket's manager creates the transaction with this broker as listener, giving
            // the same callback path as the base sendRequest.
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        } else {
            RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_CONNECTION_FAILED,
                    Broadcast.TYPE.TYPE_OPERATION_FAILED, RongRTCResponseCode.Connection_Socket_InitFailed);
            FinLog.e("broker init error client == null. sendRequest: EVENT_JOIN");
        }
    }

    public void leave(final String channel_id) {
        // Pings stop before the leave request is built, so no ping goes out for a channel being
        // left, even when the socket is down and the leave is only logged.
        exitScheduleKeepAlive();
        FinLog.i(TAG, "ChannelBroker.leave");
        _socket = BinClient.getInstance().getSocket();
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_LEAVE);
        addHeader(request, (byte) 18, channel_id);
        if ( _socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        } else {
            FinLog.e("broker init error client == null. sendRequest: leave");
        }
    }

    /**
     * The result arrives in onResponseOk under the whiteboard-service branch as EVENT_GET and is
     * broadcast to the app as EVENT_GET_EWB.
     */
    public void getEWBURL(String channelId) {
        FinLog.i(TAG,"ChannelBroker.getEWBURL");
        _socket = BinClient.getInstance().getSocket();
        // method 16 is GET
        BinRequest request = getRequest(BinRequestMethod.EWBService, EVENT_GET);
        addHeader(request, (byte) 18, channelId);
        if(_socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        }else {
            FinLog.e("broker init error client == null. sendRequest: getEWBURL");
        }
    }

    public void queryEWBURL(String channelId) {
        FinLog.i(TAG,"ChannelBroker.queryEWBURL");
        // The flag is cleared before asking, so it becomes true again only if an OK reply carries
        // a non-empty URL. Failures and a disconnected socket leave it false.
        RongRTCContext.ConfigParameter.isWhiteBoardExist = false;
        _socket = BinClient.getInstance().getSocket();
        BinRequest request = getRequest(BinRequestMethod.EWBService, EVENT_QUERY);
        addHeader(request, (byte) 18, channelId);
        if(_socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        }else {
            FinLog.e("broker init error client == null. sendRequest: queryEWBURL");
        }
    }

    /**
     * The outcome goes to signalEvents.onTurnTalkType: 0 on success, or on failure the mapped
     * response code (Timeout for a timeout).
     */
    public void turnTalkType(final int action,final int type) {
        FinLog.i(TAG,"ChannelBroker.turnTalkType: action="+action+"  type="+type);
        _socket = BinClient.getInstance().getSocket();
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_TURNTALKTYPE);
        addHeader(request, (byte) 18, channelId);
        addHeader(request, (byte) 22, action);
        addHeader(request, (byte) 10, type);
        if ( _socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        } else {
            FinLog.e("broker init error client == null. sendRequest: turnTalkType");
        }
    }

    public void screenSharing( final int index) {
        FinLog.i(TAG,"ChannelBroker.screenSharing");
        _socket = BinClient.getInstance().getSocket();
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_SCREENSHARING);
        addHeader(request,(byte) 18, channelId);
        addHeader(request,(byte) 22,index);
        if ( _socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        } else {
            FinLog.e("broker init error client == null. sendRequest: screenSharing");
        }
    }

    /**
     * Runs on the Timer's thread. It uses the base sendRequest, which checks only that _client is
     * set and not that the socket is connected. A send failure or timeout reported by the
     * transaction reaches keepAliveFailed through onRespNotOk.
     */
    public void keepAlive() {
        FinLog.i(TAG,"ChannelBroker.keepAlive");
        _socket = BinClient.getInstance().getSocket();
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_PING);
        addHeader(request, (byte) 18, channelId);
        FinLog.e(TAG,"-x-x-x-x-x-x channel broker send keepAlive........");
        sendRequest(request);
    }


    /**
     * The check runs before the increment, so the broadcast comes on the fifth consecutive
     * failure. The first four calls just raise the count to 4. The fifth sees 4 > 3, sends
     * Connection_KeepAliveFailed, stops the timer and resets to 0, and the trailing increment then
     * leaves the count at 1.
     */
    private void keepAliveFailed() {
        if (keepAliveFailedTimes > 3) {
            RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_CONNECTION_FAILED,
                    Broadcast.TYPE.TYPE_OPERATION_FAILED, RongRTCResponseCode.Connection_KeepAliveFailed);
            exitScheduleKeepAlive();
            keepAliveFailedTimes = 0;
            FinLog.e(TAG,"-x-x-x-x-x-x Keep Alive Failed!!! Stop Timer and Leave Channel........");
        }
        keepAliveFailedTimes++;
    }


    @Override
    public void onRespNotOk(byte failedType, BinTransaction transaction) {
        // Every whiteboard-service failure, whether GET or query, is broadcast as a failed
        // EVENT_GET_EWB.
        if (transaction.request().isMethod(BinRequestMethod.EWBService)) {
            FinLog.e(TAG,"get EWB url failed: " + failedType);
            RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_GET_EWB,
                    Broadcast.TYPE.TYPE_OPERATION_FAILED);
        } else {
            int event = getEvent(transaction);
            byte responseCode = -1;
            // With no response to read, the status stays -1, and that value is what gets mapped
            // below.
            if (transaction != null && transaction.response() != null) {
                responseCode = transaction.response().getStatusCode();
            }
            // A timeout always maps to Timeout; every other failure is mapped from the response
            // status.
            int rongRTCResponeCode = (failedType == FAILED_TYPE_TIME_OUT ? RongRTCResponseCode.Timeout : RongRTCResponseCode.getResponseCode(responseCode));
            // Join failures go to the app as connection failures with the mapped code. Leave
            // failures go out as a failed EVENT_LEAVE_CHANNEL without a code, ping failures count
            // toward the keep-alive threshold, and talk-type and media-stream updates are only
            // logged.
            switch (event) {
                case EVENT_JOIN:
                    FinLog.e(TAG,"channel broker onRespNotOk: EVENT_JOIN     " +
                            "\nfailedType:  " + failedType);
                    RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_CONNECTION_FAILED,
                            Broadcast.TYPE.TYPE_OPERATION_FAILED, rongRTCResponeCode);
                    break;
                case EVENT_LEAVE:
                    FinLog.e(TAG,"channel broker onRespNotOk:  EVENT_LEAVE     " +
                            "\nfailedType:   " + failedType);
                    RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_LEAVE_CHANNEL,
                            Broadcast.TYPE.TYPE_OPERATION_FAILED);
                    break;
                case EVENT_PING:
                    FinLog.e(TAG,"channel broker onRespNotOk:  EVENT_PING  times == "+keepAliveFailedTimes+" failedType: "+failedType);
                    keepAliveFailed();
                    break;
                case EVENT_UPDATE_TALKTYPE:
                    FinLog.d("xxxxxx updateType OnResponse Not OK !!!!!"+ "FailType : " +failedType);
                   break;
                case EVENT_UPDATE_MEDIASTREAMTYPE:
                    FinLog.d("xxxxxx update mediaStream type OnResponse Not OK !!!!!"+ "FailType : " +failedType);
                    break;
                case EVENT_TURNTALKTYPE:
                    FinLog.e(TAG,"channel broker onRespNotOk:  EVENT_TURNTALKTYPE     " +
                            "\nfailedType:   " + failedType+ "  responseStatus: "+BinResponseCode.get(responseCode));
                    signalEvents.onTurnTalkType(rongRTCResponeCode);
                    FinLog.d("xxxxxx update mediaStream type OnResponse Not OK !!!!!"+ "FailType : " +failedType);
                    break;
            }
        }

    }

    @Override
    public void onResponseOk(BinTransaction transaction, BinResponse response) {
        int event = getEvent(transaction);
        // The method is checked before the event because whiteboard events share numbers with
        // channel events.
        if (transaction.request().isMethod(BinRequestMethod.EWBService)) {
            // An empty URL from a GET still broadcasts EVENT_GET_EWB, with the failure type
            // TYPE_OPERATION_FAILED.
            String urlModel = response.getBody().getString();
            switch (event) {
                case EVENT_GET:
                    if (TextUtils.isEmpty(urlModel)) {
                        FinLog.d(TAG, "get EWB url successfully:  but url is null");
                        RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_GET_EWB,
                                Broadcast.TYPE.TYPE_OPERATION_FAILED);
                    } else {
                        FinLog.i(TAG,"get EWB url successfully: " + urlModel);
                        // Example: a returned URL u becomes u + "&type=android", and for an
                        // observer u + "&type=android&role=guest". That string goes into the
                        // Bundle under Broadcast.Key.KEY.
                        urlModel += "&type=android";
                        if (RongRTCContext.ConfigParameter.userType == RongRTCEngine.UserType.RongRTC_User_Observer) {
                            urlModel += "&role=guest";
                        }
                        Bundle b = new Bundle();
                        b.putString(Broadcast.Key.KEY, urlModel);
                        RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_GET_EWB,
                                Broadcast.TYPE.TYPE_OPERATION_SUCCEED, b);
                        // Only a successful GET sets the flag; queryEWBURL clears it again.
                        RongRTCContext.ConfigParameter.isWhiteBoardExist = true;
                    }
                    break;
                case EVENT_QUERY:
                    FinLog.d(TAG,"query EWB url = "+urlModel);
                    // A query only records whether a whiteboard exists and broadcasts nothing.
                    if(!TextUtils.isEmpty(urlModel)) {
                        RongRTCContext.ConfigParameter.isWhiteBoardExist = true;
                    }
                    break;
            }
        } else {
            switch (event) {
                case EVENT_JOIN:
                    FinLog.i(TAG, "join channel successfully!");
                    // The ping timer starts and success is broadcast before the member list is
                    // parsed, so both happen even if the body cannot be read.
                    startScheduleKeepAlive();
                    RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_JOIN_CHANNAL,
                            Broadcast.TYPE.TYPE_OPERATION_SUCCEED);
                    try {
                        BinBody body;
                        // With exactly two bodies the member list is the second one; otherwise the
                        // first body is used.
                        if (response.getBodys().size() == 2) {
                            body = response.getBodys().get(1);
                        } else {
                            body = response.getBody();
                        }
                        String content = body.getString();
                        FinLog.d(TAG,"body-----"+content);
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONArray models = new JSONArray(content);
                                // An empty array "[]" is skipped because isNull(0) is true for an
                                // index past the end.
                                if (models != null && !models.isNull(0)) {
                                    int length = models.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = models.getJSONObject(i);
                                        // userId and type are required, because getString and
                                        // getLong throw when either is missing. The outer catch
                                        // then skips this entry and all later ones. talktype,
                                        // screenSharingStatus and userName default to 1, 0 and an
                                        // empty string.
                                        String userId = jsonObject.getString("userId");
                                        long type = jsonObject.getLong("type");
                                        long talktype = 1L;
                                        int screenSharingStatus = 0;
                                        String userName = "";
                                        if(jsonObject.has("talktype")) {
                                            talktype = jsonObject.getLong("talktype");
                                        }
                                        if(jsonObject.has("screenSharingStatus")) {
                                            screenSharingStatus = jsonObject.getInt("screenSharingStatus");
                                        }
                                        if(jsonObject.has("userName")) {
                                            userName = jsonObject.getString("userName");
                                        }
                                        // Each other member is reported separately, and each
                                        // callback is wrapped so a listener exception does not
                                        // stop the loop.
                                        if(!TextUtils.isEmpty(userId) && (!RongRTCContext.ConfigParameter.userID.equals(userId))) {
                                            if(signalEvents != null) {
                                                try {
                                                    signalEvents.onUserJoined(userId, userName,type,talktype,screenSharingStatus);
                                                }catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // The local user's own entry gets no join callback.
                                        // Instead it triggers a switch to a connected Bluetooth
                                        // A2DP headset.
                                        if(!TextUtils.isEmpty(userId) && (RongRTCContext.ConfigParameter.userID.equals(userId))) {
                                            if(BluetoothUtil.hasBluetoothA2dpConnected(RongRTCContext.getInstance().getContext())) {
                                                BluetoothUtil.changeToBluetoothHeadset(RongRTCContext.getInstance().getContext());
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the member list parsed, since every parse error is
                    // caught above.
                    queryEWBURL(channelId);
                    break;
                case EVENT_LEAVE:
                    FinLog.i(TAG, "leave channel successfully");
                    RongRTCContext.getInstance().getBroadcast().sendBroadcast(Broadcast.Event.EVENT_LEAVE_CHANNEL,
                            Broadcast.TYPE.TYPE_OPERATION_SUCCEED);
                    break;
                case EVENT_PING:
                    // Any OK ping resets the run of failures, so only consecutive failures reach
                    // the threshold.
                    keepAliveFailedTimes = 0;
                    FinLog.e(TAG,"-x-x-x-x-x-x channel broker send keepAlive onResponse OK !");
                    break;
                case EVENT_UPDATE_TALKTYPE:
                    FinLog.d("xxxxxx updateType OnResponse OK !");
                    break;
                case EVENT_UPDATE_MEDIASTREAMTYPE:
                    FinLog.d("xxxxxx mediaStream type OnResponse OK !");
                    break;
                case EVENT_TURNTALKTYPE:
                    FinLog.d(TAG,"turn talk type successfully!");
                    signalEvents.onTurnTalkType(0);
                    break;
            }
        }
    }


    /**
     * Any running timer is cancelled first, so a second join doesn't leave two ping schedules
     * running. Both the delay and the period are KEEP_USER_ALIVE_PERIOD, so the first ping goes
     * out ten seconds after the join succeeds.
     */
    private void startScheduleKeepAlive() {
        try {
            if (keepAliveTimer != null) {
                exitScheduleKeepAlive();
            }

            keepAliveTimer = new Timer();
            keepAliveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keepAlive();
                }
            },KEEP_USER_ALIVE_PERIOD,KEEP_USER_ALIVE_PERIOD);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Nulling the field after cancel lets startScheduleKeepAlive tell whether a schedule exists.
     * With no timer, this does nothing.
     */
    private void exitScheduleKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
    }

    /**
     * Header 22 follows the same rule as a non-observer join: 0 when audio-only, 1 otherwise. The
     * reply is only logged.
     */
    public void updateTalkType() {
        _socket = BinClient.getInstance().getSocket();
        FinLog.i(TAG,"xxxxxx ChannelBroker  updateTalkType: "+ (RongRTCContext.ConfigParameter.isAudioOnly? 0 : 1));
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_UPDATE_TALKTYPE);
        addHeader(request, (byte) 22, (RongRTCContext.ConfigParameter.isAudioOnly? 0L : 1L));
        addHeader(request, (byte) 18, channelId);
        if ( _socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        } else {
            FinLog.e("broker init error client == null. sendRequest: updateTalkType");
        }
    }

    /**
     * JsonManager serializes the mode list into the request body, and the reply is only logged.
     */
    public void updateMediaSteamType(ArrayList<RongRTCContext.MediaStreamTypeMode> modeList) {
        _socket = BinClient.getInstance().getSocket();
        BinRequest request = getRequest(BinRequestMethod.Channel, EVENT_UPDATE_MEDIASTREAMTYPE);
        addHeader(request, (byte) 18, channelId);
        String jsonStr = JsonManager.mediaStreamTypeModeArrayToJson(modeList);
        addBody(request, new BinBody(jsonStr));
        if ( _socket != null && _socket.isConnected()) {
            BinTransaction trans = _socket.getManager().create(request, this);
            trans.sendRequest();
        } else {
            FinLog.e("broker init error client == null. sendRequest: update mediaStream type....");
        }
    }
}
