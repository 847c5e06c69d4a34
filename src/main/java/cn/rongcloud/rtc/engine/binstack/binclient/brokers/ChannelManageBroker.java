/*
 * Sends four kinds of ChannelManage requests (role change, apply, manage action and answer) over
 * the shared BinClient connection. Each request is tagged with one of the EVENT constants, carries
 * its arguments as numbered headers, and registers this broker as the transaction's callback. When
 * a transaction ends, onResponseOk or onRespNotOk gets the event back, rereads the headers of the
 * original request and reports the outcome to the SignalEvents listener from the constructor, with
 * 0 meaning success. handleRequest handles messages pushed by the server: it reads the sender and
 * header values and forwards them through the onNotify callbacks.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.RongRTCResponseCode;
import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponseCode;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.signal.SignalEvents;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

public class ChannelManageBroker extends BaseBroker {
    /**
     * Event codes put on outgoing requests; the same values are matched against getEvent in both
     * response callbacks and against the event argument of handleRequest.
     */
    public static final int EVENT_RoleChange = 1;
    public static final int EVENT_Apply = 2;
    public static final int EVENT_ManageAction = 3;
    public static final int EVENT_ChannelAnswer = 4;

    /**
     * Receives every result and server notification; it is set once in the constructor and used
     * without a null check.
     */
    private SignalEvents events;
    private String TAG = "ChannelManageBroker";

    public ChannelManageBroker(SignalEvents events) {
        this.events = events;
    }

    /**
     * Puts channel_id under header 18, uid under header 2 and index under header 22; both response
     * callbacks read header 22 back from this request to tell the listener which index the result
     * belongs to.
     */
    public void roleChange(String channel_id, String uid, int index) {
        BinRequest req = getRequest(BinRequestMethod.ChannelManage, EVENT_RoleChange);
        addHeader(req, (byte) 18, channel_id);
        addHeader(req, (byte) 2, uid);
        addHeader(req, (byte) 22, index);
        FinLog.d(TAG, "request ==" + req.toString());
        // The connection is checked before a transaction is created; when disconnected only an
        // error is logged, so no callback on events ever fires for this call.
        if (BinClient.getInstance().isConnected()) {
            BinClient.getInstance().createTransaction(req, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: EVENT_RoleChange");
        }
    }


    /**
     * Sends only channel and index; onResponseOk treats a reply with a body as an invite URL and a
     * reply without one as an apply acknowledgement.
     */
    public void apply(String channel_id, int index) {
        BinRequest req = getRequest(BinRequestMethod.ChannelManage, EVENT_Apply);
        addHeader(req, (byte) 18, channel_id);
        addHeader(req, (byte) 22, index);
        FinLog.d(TAG, "request ==" + req.toString());
        if (BinClient.getInstance().isConnected()) {
            BinClient.getInstance().createTransaction(req, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: EVENT_Apply");
        }
    }

    /**
     * Type goes under header 10 so that both response callbacks can hand it, with the uid from
     * header 2, to onActionManaged.
     */
    public void manageAction(String channel_id, String uid, int index, int type) {
        BinRequest req = getRequest(BinRequestMethod.ChannelManage, EVENT_ManageAction);
        addHeader(req, (byte) 18, channel_id);
        addHeader(req, (byte) 2, uid);
        addHeader(req, (byte) 22, index);
        addHeader(req, (byte) 10, type);
        FinLog.d(TAG, "request ==" + req.toString());
        if (BinClient.getInstance().isConnected()) {
            BinClient.getInstance().createTransaction(req, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: EVENT_ManageAction");
        }
    }

    public void channelAnswer(String channel_id, String uid, int index, int type, int status) {
        BinRequest req = getRequest(BinRequestMethod.ChannelManage, EVENT_ChannelAnswer);
        addHeader(req, (byte) 18, channel_id);
        addHeader(req, (byte) 2, uid);
        addHeader(req, (byte) 22, index);
        // Type is sent only for index 3 or 5; for example, index 4 gives a request with headers
        // 18, 2, 22 and 19 and no header 10.
        if (index == 3 || index == 5) {
            addHeader(req, (byte) 10, type);
        }
        addHeader(req, (byte) 19, status);
        FinLog.d(TAG, "request ==" + req.toString());
        if (BinClient.getInstance().isConnected()) {
            BinClient.getInstance().createTransaction(req, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: EVENT_ChannelAnswer");
        }
    }

    /**
     * Turns a failed transaction into a listener callback with a nonzero error code; a missing
     * transaction or header leaves the reported value at its default of -1 or "".
     */
    @Override
    public void onRespNotOk(byte failedType, BinTransaction trans) {
        int event = getEvent(trans);
        // Stays -1 when no response arrived, so a non-timeout failure without a response passes -1
        // to getResponseCode.
        byte responseStatus = -1;

        if (trans != null && trans.response() != null) {
            responseStatus = trans.response().getStatusCode();
        }
        long index = -1L;
        // Only trans is null-checked here; trans.request() is expected to be non-null whenever
        // trans is.
        if (trans != null && trans.request().getHeader((byte) 22) != null) {
            index = trans.request().getHeader((byte) 22).getInt64();
        }
        int errorCode;
        // A timeout always reports Timeout, whatever the response status was.
        if (failedType == FAILED_TYPE_TIME_OUT) {
            errorCode = RongRTCResponseCode.Timeout;
        } else {
            errorCode = RongRTCResponseCode.getResponseCode(responseStatus);
        }
        switch (event) {
            case EVENT_RoleChange:
                FinLog.e(TAG, "ChannelManageBroker onRespNotOk: EVENT_RoleChange     \n" +
                        "failedType:  " + failedType + " responseCode: " + BinResponseCode.get(responseStatus) + "  index:" + index);
                events.onRoleChanged(index, errorCode);
                break;
            case EVENT_Apply:
                FinLog.e(TAG, "ChannelManageBroker onRespNotOk:  EVENT_Apply     \n" +
                        "failedType:   " + failedType + " responseCode: " + BinResponseCode.get(responseStatus) + "  index:" + index);
                // Apply also serves invite URL requests: when index equals GetInviteUrl's value,
                // the failure goes to onGetInviteUrl with an empty URL instead of to onApplied.
                if (index == RongRTCEngine.RongRTCActionType.GetInviteUrl.getValue()) {
                    events.onGetInviteUrl(errorCode, "");
                } else {
                    events.onApplied(index, errorCode);
                }
                break;
            case EVENT_ManageAction:
                FinLog.e(TAG, "ChannelManageBrokerr onRespNotOk:  EVENT_ManageAction  \n" +
                        " failedType: " + failedType + " responseCode: " + BinResponseCode.get(responseStatus) + "  index:" + index);
                String id = "";
                // Uid and type are read back from the request so the listener learns which user
                // and action failed; absent headers give "" and -1.
                if (trans != null && trans.request().getHeader((byte) 2) != null) {
                    id = trans.request().getHeader((byte) 2).getString();
                }
                long type = -1L;
                if (trans != null && trans.request().getHeader((byte) 10) != null) {
                    type = trans.request().getHeader((byte) 10).getInt64();
                }
                events.onActionManaged(index, id, type, errorCode);
                break;
            // Answer failures are only logged; the listener gets no callback.
            case EVENT_ChannelAnswer:
                FinLog.e(TAG, "ChannelManageBrokerr onRespNotOk:  EVENT_ChannelAnswer  \n" +
                        " failedType: " + failedType + " responseCode: " + BinResponseCode.get(responseStatus) + "  index:" + index);
                break;
        }
    }

    @Override
    public void onResponseOk(BinTransaction trans, BinResponse response) {
        int event = getEvent(trans);
        // Defaults to -1 when the request has no header 22, and that value is what the listener
        // receives.
        long index = -1;
        if (trans != null && trans.request().getHeader((byte) 22) != null) {
            index = trans.request().getHeader((byte) 22).getInt64();
        }
        switch (event) {
            case EVENT_RoleChange:
                FinLog.d(TAG, "EVENT_RoleChange successfully index=" + index);
                // Error code 0 tells the listener the role change succeeded.
                events.onRoleChanged(index, 0);
                break;

            case EVENT_Apply:
                FinLog.d(TAG, "EVENT_Apply successfully index=" + index);
                // On success the choice is made by whether a body is present, not by index as in
                // onRespNotOk: any body is passed on as the invite URL.
                BinBody body = response.getBody();
                if (body != null) {
                    String inviteUrl = body.getString();
                    FinLog.d(TAG, "inviteUrl = " + inviteUrl);
                    events.onGetInviteUrl(0, inviteUrl);
                } else {
                    events.onApplied(index, 0);
                }
                break;

            case EVENT_ManageAction:
                FinLog.d(TAG, "EVENT_ManageAction successfully index=" + index);
                String id = "";
                if (trans != null && trans.request().getHeader((byte) 2) != null) {
                    id = trans.request().getHeader((byte) 2).getString();
                }
                long type = -1L;
                if (trans != null && trans.request().getHeader((byte) 10) != null) {
                    type = trans.request().getHeader((byte) 10).getInt64();
                }
                events.onActionManaged(index, id, type, 0);
                break;

            case EVENT_ChannelAnswer:
                FinLog.d(TAG, "EVENT_ChannelAnswer successfully index=" + index);
                // Status is read from the request that was sent (header 19), not from the
                // response.
                long status = -1;
                if (trans != null && trans.request().getHeader((byte) 19) != null) {
                    status = trans.request().getHeader((byte) 19).getInt64();
                }
                // Only an answer of type DegradeToObserver with status Accept switches the local
                // audio/video client to observer mode (argument true); the log line that follows
                // says SDP renegotiation starts.
                if (index == RongRTCEngine.RongRTCAnswerType.DegradeToObserver.getValue() && status == RongRTCEngine.RongRTCActionType.Accept.getValue()) {
                    // If no audio/video client exists the accepted downgrade is skipped without a
                    // log.
                    if (RongRTCContext.getInstance().getAudioVideoClient() != null) {
                        RongRTCContext.getInstance().getAudioVideoClient().changeToObserverOrNormal(true);
                        FinLog.d(TAG, "同意降级，开始重新协商SDP");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a server-pushed ChannelManage message whose event code is passed separately. Here
     * index defaults to 0, not -1 as in the response paths, and type defaults to -1. Header 1, and
     * header 2 or 19 where read, are expected to be present; a missing one makes getHeader return
     * null and the chained call throws. Event codes outside the four constants are ignored.
     */
    public void handleRequest(BinMessage message, long event) {
        long index = 0;
        long type = -1L;
        if (message.getHeader((byte) 22) != null) {
            index = message.getHeader((byte) 22).getInt64();
        }
        if (message.getHeader((byte) 10) != null) {
            type = message.getHeader((byte) 10).getInt64();
        }
        if (event == EVENT_RoleChange) {
            String from = message.getHeader((byte) 1).getString();
            String managedUid = message.getHeader((byte) 2).getString();
            FinLog.d(TAG, "EVENT_RoleChange " + "from user: " + from + "  index= " + index + " managedUid=" + managedUid);
            events.onNotifyRoleChanged(from, managedUid, index);
        } else if (event == EVENT_Apply) {
            String from = message.getHeader((byte) 1).getString();
            FinLog.d(TAG, "EVENT_Apply " + "from user: " + from + "  index=" + index);
            events.onNotifyApplied(from, index);
        } else if (event == EVENT_ManageAction) {
            String from = message.getHeader((byte) 1).getString();
            String to = message.getHeader((byte) 2).getString();
            FinLog.d(TAG, "EVENT_ManageAction " + "from user: " + from + "  index=" + index + " type=" + type + " to=" + to);
            events.onNotifyActionManaged(from, to, index, type);
        } else if (event == EVENT_ChannelAnswer) {
            String from = message.getHeader((byte) 1).getString();
            String serverData = "";
            // Header -5 is optional and defaults to an empty string before being forwarded as
            // serverData.
            if (message.getHeader((byte) -5) != null) {
                serverData = message.getHeader((byte) -5).getString();
            }
            long status = message.getHeader((byte) 19).getInt64();
            FinLog.d(TAG, "EVENT_ChannelAnswer " + "from user: " + from + "  index=" + index + " type=" + type + " status=" + status + " serverData=" + serverData);
            events.onNotifyChannelAnswer(from, serverData, index, type, status);
        }
    }
}
