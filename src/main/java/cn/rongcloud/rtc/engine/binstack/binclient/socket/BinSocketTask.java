/*
 * Plain holder that pairs a received response with the transaction it belongs to, through two
 * package-visible fields.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

public class BinSocketTask {
    BinResponse Response;
    BinTransaction Trans;
    public BinSocketTask(BinResponse resp, BinTransaction binTransaction){
        Response = resp;
        Trans = binTransaction;
    }
}
