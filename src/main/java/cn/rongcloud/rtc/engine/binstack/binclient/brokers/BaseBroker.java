/*
 * Common base for brokers that send binary-protocol requests through a BinClient and get the
 * outcome back as transaction callbacks. A subclass builds a request with getRequest and the
 * static addHeader and addBody helpers, then sends it with one of the send methods.
 * onResponseReceived, onSendFailed and onTimeout turn each result into a call to onResponseOk or
 * onRespNotOk. The _client field is set by init or setCinClient, and while it is null the send
 * methods do nothing.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionEvent;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;

public abstract class BaseBroker implements BinTransactionEvent{
    /**
     * Failure kinds handed to onRespNotOk, so a subclass can tell a rejected response (1) from a
     * failed send (2) and a timeout (3).
     */
    public static final byte FAILED_TYPE_NOT_OK = 1;
    public static final byte FAILED_TYPE_SEND_FAILED = 2;
    public static final byte FAILED_TYPE_TIME_OUT = 3;
    public static final byte FAILED_TYPE_UNKNOWN = 4;
    /**
     * getEvent and getType return this when the request lacks the header, and no ChannelBroker
     * event uses this value, so such a reply matches no case.
     */
    protected static final int NONE_EVENT = 0x0;

    protected BinClient _client;
    protected BaseBrokerListener _listener;

    protected interface BaseBrokerListener {}
    public void init(BinClient client, BaseBrokerListener brokerListener) {
        this._client = client;
        this._listener = brokerListener;
    }

    /**
     * A null argument is ignored and the current client is kept, so this cannot detach the broker
     * from sending.
     */
    public void setCinClient(BinClient _client) {
        if (_client != null) {
            this._client = _client;
        }
    }

    public abstract void onResponseOk(BinTransaction transaction, BinResponse response);

    public abstract void onRespNotOk(byte failedType, BinTransaction transaction);

    /**
     * Any response whose code is not OK becomes FAILED_TYPE_NOT_OK. onRespNotOk runs before the
     * request and response are logged, and the logging is guarded so an exception from toString
     * cannot escape the callback.
     */
    @Override
    public void onResponseReceived(BinTransaction transaction) {
        BinResponse response = transaction.response();
        // -128 is the OK response code
        if (response.isResponseCode((byte) -128)) {
            onResponseOk(transaction, response);
        } else {
            onRespNotOk(FAILED_TYPE_NOT_OK,transaction);
            try {
                FinLog.e("BaseBroker", "request: \n" + transaction.request().toString());
                FinLog.e("BaseBroker", "response: \n" + (transaction.response() == null ? " null " : transaction.response().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Send failures and timeouts differ only in the failure type passed on. The response may be
     * absent, in which case the log shows " null " for it.
     */
    @Override
    public void onSendFailed(BinTransaction transaction) {
        onRespNotOk(FAILED_TYPE_SEND_FAILED,transaction);
        try {
            FinLog.e("BaseBroker", "request: \n" + transaction.request().toString());
            FinLog.e("BaseBroker", "response: \n" + (transaction.response() == null ? " null " : transaction.response().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout(BinTransaction transaction) {
        onRespNotOk(FAILED_TYPE_TIME_OUT,transaction);
        try {
            FinLog.e("BaseBroker", "request: \n" + transaction.request().toString());
            FinLog.e("BaseBroker", "response: \n" + (transaction.response() == null ? " null " : transaction.response().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The transaction gets no event listener, so no outcome comes back to this broker.
     */
    public void sendRequestWithoutEvent(BinRequest req) {
        if (_client != null) {
            BinTransaction trans = _client.createTransaction(req, null);
            trans.sendRequest();
        }
    }

    /**
     * Registering this broker as the listener routes the result through the callbacks above into
     * onResponseOk or onRespNotOk.
     */
    public void sendRequest(BinRequest req) {
        if (_client != null) {
            BinTransaction trans = _client.createTransaction(req, this);
            trans.sendRequest();
        }
    }

    public void sendRequestWithObj(BinRequest req, Object obj) {
        if (_client != null) {
            BinTransaction trans = _client.createTransaction(req, this);
            // The state object is attached before sendRequest so callbacks can read it from the
            // transaction.
            trans.setStateObject(obj);
            trans.sendRequest();
        }
    }

    /**
     * Every request starts with the event header, and subclasses later read the request's Event
     * field through getEvent to dispatch the reply.
     */
    public static BinRequest getRequest(byte method, long event) {
        BinRequest request = new BinRequest(method);
        // header 13 carries the event
        request.addHeader(new BinHeader((byte) 13, event));

        return request;
    }

    public static void addHeader(BinMessage message, byte key, String value) {
        message.addHeader(new BinHeader(key, value));
    }

    public static void addHeader(BinMessage message, byte key, byte[] value) {
        message.addHeader(new BinHeader(key, value));
    }

    public static void addHeader(BinMessage message, byte key, long value) {
        message.addHeader(new BinHeader(key, value));
    }

    public static void addBody(BinMessage message, byte[] value) {
        message.addBody(value);
    }

    public static void addBody(BinMessage message, BinBody body) {
        message.addBody(body);
    }

    /**
     * These getters return null (or 0L for getLong) when the header is missing, so a missing long
     * header and a stored zero look the same.
     */
    public byte[] getValue(BinMessage message, byte key) {
        return message.containsHeader(key) ? message.getHeader(key).getValue() : null;
    }

    public static long getLong(BinMessage message, byte key) {
        return message.containsHeader(key) ? message.getHeader(key).getInt64() : 0L;
    }

    public static String getString(BinMessage message, byte key) {
        return message.containsHeader(key) ? message.getHeader(key).getString() : null;
    }

    /**
     * The 64-bit header value is cast to int, so only its low 32 bits are kept.
     */
    public int getEvent(BinTransaction transaction) {
        return (transaction.request().Event != null ? (int) transaction.request().Event.getInt64() : NONE_EVENT);
    }

    public int getType(BinTransaction transaction) {
        return (transaction.request().Type != null ? (int) transaction.request().Type.getInt64() : NONE_EVENT);
    }

    /**
     * Reads error text from the response body and returns null when there is no response or no
     * body.
     */
    public static String getErrMsg(BinTransaction transaction) {
        if (transaction.response() != null && transaction.response().getBody() != null) {
            return transaction.response().getBody().getString();
        }
        return null;
    }
}
