/*
 * Handler that is given each incoming message through received.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;

public interface IBinSocketReceiveHandler {
    void received(BinMessage request);
}
