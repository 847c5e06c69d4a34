/*
 * Request message whose method byte, kept by the parent class, names the operation that isMethod
 * compares against.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public final class BinRequest extends BinMessage {

    public BinRequest(byte _method) {
        super(_method);
    }

    @Override
    public boolean isMethod(byte method) {
        return method == super.getMethod();
    }
}
