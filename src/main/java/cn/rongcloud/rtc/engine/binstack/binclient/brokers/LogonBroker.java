/*
 * Manages the signed-in state of a BinClient connection through the Logon request method. A logon
 * request carrying a token, periodic keep-alive requests and a logoff request all go out through
 * the current socket's transaction manager, each tagged with an event code that the response
 * callbacks read back through getEvent. A successful logon sets isOnline and starts a Timer that
 * calls keepAlive every minute. Logoff, or a second keep-alive failure in a row, stops that timer
 * and marks the broker offline. The socket field is refreshed on every send and is what
 * isSocketAuthorized checks.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * SDK状态管理
 *
 */

public class LogonBroker extends BaseBroker {
    /**
     * Used as both the first delay and the repeat interval of the keep-alive timer, in
     * milliseconds, so 60 000 ms is one minute.
     */
    private static final long KEEP_USER_ALIVE_PERIOD = 60 * 1000;
    private String TAG = "LogonBroker";
    /**
     * Event codes attached to each request and read back in the response callbacks to tell the
     * three Logon requests apart.
     */
    public static final int EVENT_LOGON = 2;
    public static final int EVENT_KEEP_ALIVE = 4;
    public static final int EVENT_LOGOFF = 5;

    /**
     * Set only by a successful logon response; cleared by logoff and by the second consecutive
     * keep-alive failure.
     */
    public boolean isOnline = false; //connected to server

    private IBinSocket _socket;

    private LogonEvents logonEvents = null;

    private Timer keepAliveTimer = null;

    /**
     * Counts consecutive keep-alive failures since the last logon or successful keep-alive; the
     * first failure is tolerated and the second disconnects.
     */
    private int keepAliveFailedTimes = 0;

    public void logon(String token, BinClient client) {
        logon(token, client, null);
    }

    /**
     * The listener is replaced on every call, so a later logon through the two-argument overload
     * clears any earlier listener by storing null.
     */
    public void logon(String token, BinClient client, LogonEvents logonEvents) {

        this.logonEvents = logonEvents;
        // Reset here so that a failure counted in an earlier session does not make the next single
        // keep-alive failure disconnect.
        keepAliveFailedTimes = 0;

        FinLog.i(TAG, "LogonBroker.logon");
        _socket = client.getSocket();
        BinRequest req = getRequest(BinRequestMethod.Logon, EVENT_LOGON);
        // Header 21 is set to 1 and the token becomes the body; if the socket is missing or not
        // connected the request is only logged and neither listener callback fires.
        addHeader(req, (byte) 21, 1l);
        addBody(req, new BinBody(token));
        if (_socket != null && _socket.isConnected()) {
            _socket.getManager().create(req, this).sendRequest();
        } else {

            FinLog.e(TAG, "broker init error client == null. sendRequest: logon");
        }
    }

    public void keepAlive() {
        // Keep-alive has no client argument, so it takes the socket from BinClient.getInstance()
        // rather than from the client that was given to logon.
        _socket = BinClient.getInstance().getSocket();
        if (_socket != null && _socket.isConnected()) {
            BinRequest req = getRequest(BinRequestMethod.Logon, EVENT_KEEP_ALIVE);
            _socket.getManager().create(req, this).sendRequest();
        } else {
            // With no connected socket the timer is cancelled from inside its own task; Timer
            // allows this, and no further runs happen.
            exitScheduleKeepAlive();
            FinLog.e(TAG, "broker init error client == null. sendRequest: keepAlive");

        }
    }

    /**
     * A logon replaces any keep-alive timer left from an earlier logon, so only one task runs.
     */
    private void startScheduleKeepAlive() {
        try {
            exitScheduleKeepAlive();
            // exitScheduleKeepAlive has just set the field to null, so a fresh Timer is made each
            // time; a cancelled Timer cannot accept new tasks.
            if (keepAliveTimer == null) {
                keepAliveTimer = new Timer();
            }
            keepAliveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keepAlive();
                }
            }, KEEP_USER_ALIVE_PERIOD, KEEP_USER_ALIVE_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void exitScheduleKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }

    }

    public void logoff(BinClient client) {
        _socket = client.getSocket();
        BinRequest req = getRequest(BinRequestMethod.Logon, EVENT_LOGOFF);
        if (_socket != null && _socket.isConnected()) {
            _socket.getManager().create(req, this).sendRequest();
        } else {
            FinLog.e(TAG, "broker init error client == null. sendRequest: logoff");
        }
        // Offline state and the timer are cleared whether or not the logoff request could be sent;
        // disconnecting the clients waits for the logoff response.
        isOnline = false;
        exitScheduleKeepAlive();
    }

    @Override
    public void onResponseOk(BinTransaction trans, BinResponse response) {
        // 处理正常返回
        switch (getEvent(trans)) {
            case EVENT_LOGON:
                // 处理登录成功逻辑
                isOnline = true;
                startScheduleKeepAlive();
                if (logonEvents != null) {
                    logonEvents.onSucceed();
                }
                FinLog.i(TAG, "logon succeed!!");
                break;
            // A successful keep-alive resets the failure count, so only back-to-back failures
            // disconnect.
            case EVENT_KEEP_ALIVE:
                keepAliveFailedTimes = 0;
                FinLog.i(TAG, "keep alive!");
                break;
            case EVENT_LOGOFF:
                FinLog.i(TAG, "logout succeed!");
                // Logoff success closes both the getInstance and getInstanceNew clients with
                // argument true; the keep-alive failure path passes false instead.
                BinClient.getInstance().disconnect(true);
                BinClient.getInstanceNew().disconnect(true);
                break;
            default:
                // 其他事件
                break;
        }
    }

    @Override
    public void onRespNotOk(byte failedType, BinTransaction trans) {
        // 处理失败返回
        if (trans.request().isMethod(BinRequestMethod.Logon)) {
            switch (getEvent(trans)) {
                case EVENT_LOGON:
                    // 处理登录失败逻辑
                    FinLog.e(TAG, "Logon failed!");
                    // Only the listener is told about the failure; this broker sends no retry.
                    if (logonEvents != null) {
                        logonEvents.onFailed();
                    }
                    break;
                case EVENT_KEEP_ALIVE:
                    FinLog.e(TAG, "User is offline, try to logon again");
                    // Trace: the first failure sees 0 and only increments to 1; the second sees 1,
                    // goes offline, stops the timer and disconnects both clients, then counts 2.
                    if (keepAliveFailedTimes > 0) {
                        isOnline = false;
                        exitScheduleKeepAlive();
                        BinClient.getInstance().disconnect(false);
                        BinClient.getInstanceNew().disconnect(false);
                    }
                    keepAliveFailedTimes++;
                    break;
                default:
                    // other events
                    break;
            }
        }
    }

    /**
     * SOCKET是否已授权
     * @return
     */
    public boolean isSocketAuthorized() {
        // Reports on whichever socket the last logon, keepAlive or logoff call captured, and
        // returns false before any of them has run.
        if (_socket == null) {
            return false;
        } else {
            return _socket.isAuthorized();
        }
    }

    /**
     * LogonBroker 的事件
     */
    public interface LogonEvents {
        void onSucceed();

        void onFailed();
    }
}
