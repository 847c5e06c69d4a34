/*
 * Callback that receives a parsed HTTP response body, or the exception that stopped it.
 */
package cn.rongcloud.rtc.engine.binstack.http;

public interface QuicHttpCallback {
    void onResponseReceived(String info, Exception e);
}
