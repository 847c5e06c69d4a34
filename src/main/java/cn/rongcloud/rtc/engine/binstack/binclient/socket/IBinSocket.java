/*
 * Contract for a socket connection. It connects, reports connection and authorization state,
 * queues transactions with send or writes a message directly with sendTo, exposes its transaction
 * manager and receives connection lifecycle notifications.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionManager;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;

public interface IBinSocket {
    void connect(String ip,int port,int timeout);
    boolean isConnecting();
    boolean isConnected();
    void close();
    void send(BinTransaction binTransaction);
    boolean sendTo(BinMessage request);
    BinTransactionManager getManager();

    void connectFailed();
    void disconnected();
    void onconnected();
    void onRecvBack(int length);

    boolean isAuthorized();
    void setAuthorized();
    void removeCallback();
}
