/*
 * Keeps a socket connection to a sniffer server whose host and port come from the static
 * snifferServerUrl. Over that connection it asks for targets to probe and reports the measurements
 * back. On connect, onconnected either requests the target list or sends a pending report. The
 * list arrives through SnifferNotifyListerner, which runs SnifferTask on a thread pool to UDP-test
 * and ping each target. A non-empty result is stored, the socket is dropped, and a new BinClient
 * reconnects so that the next onconnected sends the report. Incoming messages are routed as
 * requests, which get an immediate reply, or as responses matched to pending transactions.
 */
package cn.rongcloud.rtc.engine.signal;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.ISnifferNotifyListener;
import cn.rongcloud.rtc.engine.binstack.binclient.brokers.SnifferBroker;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketCertificate;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketHandlerThreadPool;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketCallback;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketReceiveHandler;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageType;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferModule;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;
import cn.rongcloud.rtc.engine.binstack.json.parser.JsonManager;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description: SignalSnifferManager server
 */

public class SignalSnifferManager implements IBinSocketCallback, IBinSocketReceiveHandler, ISnifferNotifyListener {

    private static final String TAG = "SignalSnifferManager";
    BinSocketCertificate cer;
    public BinClient binClient;
    private SnifferBroker snifferBroker;
    /**
     * Must have the form host:port; for example, host:5000 gives SERVER_HOST host and SERVER_PORT
     * 5000. A missing or non-numeric port makes chooseServer throw, which doConnectSnifferServer
     * catches, and then no connection is made.
     */
    public static String snifferServerUrl = "";
    /**
     * Pending report JSON; it is non-empty only between SnifferTask.onPostExecute and the next
     * onconnected, which sends it and clears it.
     */
    private String snifferModuleResult;

    public SignalSnifferManager() {
        binClient = BinClient.getInstanceNew();
        initBrokers();
    }

    private void initBrokers() {
        snifferBroker = new SnifferBroker(this);
    }

    /**
     * Static host and port shared by every instance; each doConnectSnifferServer refreshes them,
     * and the SnifferTask reconnect reuses them.
     */
    private static String SERVER_HOST = "";
    private static int SERVER_PORT = 0;
    /**
     * Optional certificate stream; while it is null, connections are made with a null certificate.
     */
    public static InputStream certificate = null;

    private void chooseServer() {
        String[] params = snifferServerUrl.split(":");
        SERVER_HOST = params[0];
        SERVER_PORT = Integer.valueOf(params[1]);
    }

    //socket连接
    public void doConnectSnifferServer() {
        try {
            chooseServer();
            if (binClient == null)
                binClient = BinClient.getInstanceNew();
            // Skips connecting when a socket is already connected or no host is set, so repeated
            // network callbacks do not open a second connection.
            if (!binClient.isConnected() && !TextUtils.isEmpty(SERVER_HOST)) {
                try {
                    // cer is built once from the stream and reused; it is reset to null whenever
                    // the stream is null.
                    if (cer == null && certificate != null) {
                        cer = new BinSocketCertificate(null, certificate, "", "");
                    }
                    if (certificate == null) {
                        cer = null;
                    }
                    binClient.connect(SERVER_HOST, SERVER_PORT, this, this, cer);
                    FinLog.i(TAG, "Snifferserverlist: do Connect.... Host: " + SERVER_HOST + " Port: " + SERVER_PORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSnifferList() {
        snifferBroker.getSnifferList();
    }

    /**
     * 关闭Socket链接后出发
     */
    @Override
    public void disconnected() {

    }


    @Override
    public void received(BinMessage msg) {
        // Only CinRequest messages are treated as requests; every other message type is handled as
        // a response.
        if (msg.isMessageType(BinMessageType.CinRequest)) {
            requestReceived(msg.toRequest());
        } else {
            responseReceived(msg.toResponse());
        }
    }

    private void responseReceived(BinResponse response) {
        try {
            // A response that arrives when the socket has no transaction manager is dropped.
            if (binClient.getSocket().getManager() != null) {
                // The response is matched to its pending transaction by key. The key is removed
                // after the task is queued, so a repeated response finds no transaction and is
                // passed over.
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

    private void requestReceived(BinRequest request) {
        try {
            // Every incoming request gets the same fixed status byte 0x80 through a new
            // transaction, whatever its method.
            BinTransaction trans = binClient.getSocket().getManager()
                    .create(request, null);
            trans.request().getMethod();
            trans.sendResponse((byte) 0x80);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket连接成功后触发
     */
    @Override
    public void onconnected() {
        FinLog.i(TAG, "Sniffer Socket Connected....");
        // No pending result means a fresh connection, which fetches the list; otherwise the result
        // is reported once and cleared, so a later reconnect fetches the list again.
        if (TextUtils.isEmpty(snifferModuleResult))
            getSnifferList();
        else {
            // Recreates the broker if it is missing before the report is sent.
            if(snifferBroker==null)
                initBrokers();
            snifferBroker.report(snifferModuleResult,"1");
            snifferModuleResult = "";
        }
    }

/**
     * 连接失败
     */
    @Override
    public void connectFailed() {
        FinLog.w(TAG, "Sniffer Socket Failed!!!!");
    }

    /**
     * 给socket发送消息
     *
     * @param length
     */
    @Override
    public void onSendBack(int length) {
    }

    /**
     * 接受到服务器发送的消息
     *
     * @param length
     */
    @Override
    public void onRecvBack(int length) {
    }

    @Override
    public void SnifferNotifyListerner(List<SnifferNotifyModule> snifferNotifyModules) {
        //在线程池里执行 防止拥堵
        new SnifferTask(snifferNotifyModules).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SnifferTask extends AsyncTask<String, Boolean, String> {
        List<SnifferNotifyModule> snifferNotifyModules;

        public SnifferTask(List<SnifferNotifyModule> snifferNotifyModules) {
            this.snifferNotifyModules = snifferNotifyModules;
        }

        @Override
        protected String doInBackground(String... parames) {
            List<SnifferModule> snifferModuleList = new ArrayList<>();
            for (int i = 0; i < snifferNotifyModules.size(); i++) {
                SnifferNotifyModule notifyModule = snifferNotifyModules.get(i);
                boolean udpTestResult = true;
                // A target with an empty port or port "0" skips the UDP test and is pinged
                // directly; a target that fails the UDP test is left out of the report.
                if (!TextUtils.isEmpty(notifyModule.Port) && !"0".equals(notifyModule.Port)) {
                    udpTestResult = UDPTest(notifyModule);
                }
                if (udpTestResult) {
                    // The ping uses the interval, count and payload size supplied with the target
                    // itself.
                    SnifferModule resultModule = RongRTCUtils.ping(notifyModule.IP, notifyModule.Interval, notifyModule.Count, notifyModule.PayloadSize);
                    snifferModuleList.add(resultModule);
                }
            }
            return JsonManager.snifferModuleListToJson(snifferModuleList);
        }

        @Override
        protected void onPostExecute(String result) {
            //处理完毕以后重连 1上报探测结果  2调整IP切换服务
            if (!result.isEmpty()) {
                try {
                    // The old socket is closed before the field is replaced, so only the new
                    // client stays connected to this callback.
                    if (binClient.getSocket() != null) {
                        binClient.getSocket().disconnected();
                        binClient.disconnect(true);
                    }
                    //这里重连之前先把结果存储下来，重连之后连上了 直接上报并且不去获取列表
                    snifferModuleResult = result;
                    // Replacing the field means that received, responseReceived and
                    // requestReceived all use the new client from now on.
                    binClient = BinClient.getInstanceNew();
                    // Reconnects to the host and port chosen at the last doConnectSnifferServer;
                    // snifferServerUrl is not read again here.
                    if (!TextUtils.isEmpty(SERVER_HOST)) {
                        try {
                            if (cer == null && certificate != null) {
                                cer = new BinSocketCertificate(null, certificate, "", "");
                            }
                            if (certificate == null) {
                                cer = null;
                            }
                            binClient.connect(SERVER_HOST, SERVER_PORT, SignalSnifferManager.this, SignalSnifferManager.this, cer);
                            FinLog.i(TAG, "Snifferserverlist: do Connect..onPostExecute.. Host: " + SERVER_HOST + " Port: " + SERVER_PORT);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a small JSON probe to the target's IP and port and waits for a single reply of up to
     * 1024 bytes. Returns true only when the reply parses and its code field is 0. A timeout, an
     * unresolvable host, a non-numeric port or an unparsable reply all return false.
     */
    private boolean UDPTest(SnifferNotifyModule notifyModule) {
        boolean UDPtestResult = false;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 1);
            jsonObject.put("key", "");
            byte[] buf = jsonObject.toString().getBytes();
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName(notifyModule.IP), Integer.valueOf(notifyModule.Port));
            // Because the timeout is set before sending, receive gives up after 1000 ms and the
            // caught exception leaves the result false.
            datagramSocket.setSoTimeout(1000);
            datagramSocket.send(datagramPacket);

            //接受反馈
            byte[] bufReceive = new byte[1024];
            DatagramPacket datagramPacketReceive = new DatagramPacket(bufReceive, bufReceive.length);
            datagramSocket.receive(datagramPacketReceive);
            FinLog.d("Sniffer UDPTest....Host: " + datagramPacketReceive.getAddress().getHostAddress() + " Port: " + datagramPacketReceive.getPort());
            // getLength limits decoding to the bytes actually received, not the whole 1024-byte
            // buffer.
            String resultReceive = new String(datagramPacketReceive.getData(), 0, datagramPacketReceive.getLength());
            if (!TextUtils.isEmpty(resultReceive)) {
                JSONObject jsonObjectReceive = new JSONObject(resultReceive);
                int code = jsonObjectReceive.getInt("code");
                if (code == 0) {
                    UDPtestResult = true;
                    FinLog.d("Sniffer UDPTest : Result OK !");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The socket is closed on every path, including after a timeout or a parse failure.
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        FinLog.d("Sniffer UDPTest....Result: " + UDPtestResult);
        return UDPtestResult;
    }
}
