/*
 * Gives the response status bytes readable names for logs. A code without a name is shown as two
 * hex digits.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.util.HashMap;

/**
 * Names of the response status bytes, for logs.
 */
public class BinResponseCode {
    private static final HashMap<Byte, String> names = new HashMap<>();

    static {
        names.put((byte) 0x80, "OK");
        names.put((byte) 0x81, "NotAvailable");
        names.put((byte) 0x82, "Error");
        names.put((byte) 0x83, "Busy");
        names.put((byte) 0x84, "NotExist");
        names.put((byte) 0x85, "NotSupport");
        names.put((byte) 0xb0, "Trying");
        names.put((byte) 0xb2, "Partial");
        names.put((byte) 0xfe, "Unknown");
    }

    public static String get(byte code) {
        String name = names.get(code);
        // Masking with 0xff prints the unsigned value, so (byte) 0x90 shows as "0x90" and not as a
        // negative number.
        return name != null ? name : String.format("0x%02x", code & 0xff);
    }
}
