/*
 * Sends sniffer requests on the socket of BinClient.getInstanceNew(). report posts a JSON body
 * with version and uuid headers, and getSnifferList asks for a list whose JSON reply is parsed
 * into SnifferNotifyModule objects and handed to the listener given at construction. Replies come
 * back through onResponseOk and onRespNotOk, which tell the requests apart by the event code
 * attached to each one. Failures are only printed to standard error.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;
import cn.rongcloud.rtc.engine.binstack.json.parser.JsonManager;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

import java.util.List;

public class SnifferBroker extends BaseBroker {
    private String TAG = "SnifferBroker";
    private IBinSocket _socket;
    public static final int EVENT_NOTIFY_START = 1;
    /**
     * Event codes stored on each request and matched against getEvent in the response callbacks.
     */
    public static final int EVENT_REQUEST_REPORT = 1;
    public static final int EVENT_GETMEDIASERVERLIST = 3;
    private ISnifferNotifyListener snifferNotifyListener;
    /**
     * The listener must be non-null for list replies, because onResponseOk calls it without a null
     * check.
     */
    public SnifferBroker(ISnifferNotifyListener snifferNotifyListener){
        this.snifferNotifyListener = snifferNotifyListener;
    }

    /**
     * Header 21 carries the version string and header 20 the value stored under RongRTC_uuid; the
     * JSON string becomes the raw body through getBytes() in the platform default charset.
     */
    public void report(String jsonBody,String version){

        _socket = BinClient.getInstanceNew().getSocket();
        BinRequest req = getRequest(BinRequestMethod.Sniffer, EVENT_REQUEST_REPORT);
        addHeader(req,(byte) 21,version);
        addHeader(req,(byte) 20, RongRTCSessionManager.getInstance().getString("RongRTC_uuid"));
        req.addBody(jsonBody.getBytes());
        // If the socket is missing or not connected, the request is logged as hex and dropped, and
        // no callback fires.
        if (_socket != null && _socket.isConnected()) {

            FinLog.i(TAG, "SnifferBroker  report.....jsonBody : "+jsonBody);
            _socket.getManager().create(req, this).sendRequest();
        } else {
            FinLog.i(TAG, "broker init error client == null. sendRequest:" + req.toHexString());
            System.out.println("Ping Test Sniffer socket: Error !!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Adds nothing beyond what getRequest builds; the reply arrives in onResponseOk under
     * EVENT_GETMEDIASERVERLIST.
     */
    public void getSnifferList(){
        _socket = BinClient.getInstanceNew().getSocket();
        BinRequest request = getRequest(BinRequestMethod.Sniffer, EVENT_GETMEDIASERVERLIST);
        if (_socket != null && _socket.isConnected()){
            _socket.getManager().create(request,this).sendRequest();
            FinLog.i(TAG, "SnifferBroker  GetSnifferList.....");

        }else{
            FinLog.e("broker init error client == null. sendRequest: BinRequestMethod.EWBService, EVENT_GET");
        }
    }

    @Override
    public void onRespNotOk(byte failedType, BinTransaction trans) {
        // Only the failure type is printed; the sniffer listener is not told about failures.
        switch (getEvent(trans)){
            case EVENT_REQUEST_REPORT:
                System.err.println(
                        "Ping Test Sniffer request: onResponse Failed! FailType: " + failedType);
                break;
            case EVENT_GETMEDIASERVERLIST:
                System.err.println(
                        "Sniffer Get list : onResponse Failed! FailType: " + failedType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseOk(BinTransaction trans, final BinResponse response) {
        switch (getEvent(trans)){
            case EVENT_REQUEST_REPORT:
                FinLog.i(TAG, "SnifferBroker  report.....onResponseOK");
                break;
            case EVENT_GETMEDIASERVERLIST:
                // Parsing and the listener call run on a new thread, so the thread delivering the
                // response returns at once and the listener receives its list on that new thread.
                Thread uuThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The parsed list goes to the listener exactly as JsonManager returns it,
                        // with no null or empty check.
                        List<SnifferNotifyModule> snifferNotifyModules = JsonManager.jsonToSnifferNotifyModuleList(response.getBody().getString());
                        System.out.println("Sniffer Ping Test message body------"+response.getBody().getString());
                        snifferNotifyListener.SnifferNotifyListerner(snifferNotifyModules);
                    }
                });
                uuThread.start();
                FinLog.i(TAG, "SnifferBroker  getServerList.....onResponseOK");
                break;
            default:
                break;
        }
    }
}
