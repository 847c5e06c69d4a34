/*
 * Outcome callbacks for a transaction; each transaction invokes at most one of them.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction;

public interface BinTransactionEvent {
    void onResponseReceived(BinTransaction transaction);
    void onTimeout(BinTransaction transaction);
    void onSendFailed(BinTransaction transaction);
}
