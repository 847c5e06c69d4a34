/*
 * Receives connection lifecycle events plus lengths reported for sent and received data.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

public interface IBinSocketCallback {
    public void onconnected();
    public void connectFailed();
    public void disconnected();
    public void onSendBack(int length);
    public void onRecvBack(int length);
}
