/*
 * Checked exception for a failed binary protocol conversion, with a fixed default message when
 * none is given.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public final class BinParseException extends Exception {
    private static final long serialVersionUID = -4995083073131043805L;

    public BinParseException() {
        super("Protocol conversion error");
    }

    public BinParseException(String s) {
        super(s);
    }
}
