/*
 * Holds the byte codes for request methods and looks up a code's constant name. The names are
 * gathered by reflection once, when the class loads. The static block walks the public fields,
 * reads each one as a byte and stores value-to-name pairs that get later reads.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BinRequestMethod {
    /**
     * Stays empty if reflection fails, and then get returns null for every code.
     */
    private static HashMap<Byte, String> _map = new HashMap<Byte, String>();

    static {
        Class<?> headertype;
        try {
            headertype = Class.forName("cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod");
            // getFields returns only public fields, so the private map is left out; the constants
            // are compile-time values, so they can be read while the class is still initialising.
            Field[] fields = headertype.getFields();
            _map = new HashMap<Byte, String>();
            // Map each public constant value back to its field name
            for (Field f : fields) {
                try {
                    // A field that cannot be read as a byte is skipped, and a later field with an
                    // equal value replaces the earlier name.
                    _map.put(f.getByte(null), f.getName());
                } catch (Exception e) {
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns null for a code that has no constant.
     */
    public static String get(byte type) {
        return _map.get(type);
    }

    public static final byte Logon = 1;

    public static final byte Exchange = 2;

    public static final byte Channel = 3;

    public static final byte ChannelNotify = 4;

    public static final byte KeepAlive = 5;

    public static final byte Sniffer = 6;

    public static final byte SnifferNotify = 7;

    public static final byte Ask = 11;

    public static final byte Typing = 12;

    public static final byte Take = 15;

    public static final byte EWBService = 16;

    /**
     * Shares 16 with EWBService, and getFields gives no fixed order, so get(16) may return either
     * name.
     */
    public static final byte Group = 16;

    public static final byte ChannelManage = 17;

    public static final byte Config = 18;

    public static final byte Data = 21;

    public static final byte Verify = 23;

    public static final byte Report = 25;

    public static final byte PhoneBook = 26;

    public static final byte Emoticon = 27;

    public static final byte Video = 28;

    public static final byte PPService = 30;

    public static final byte PPMessage = 31;

    public static final byte RobotMessage = 32;

    public static final byte RMC = 33;

    public static final byte Message = 82;

    public static final byte Reply = 83;

    public static final byte ReadReply = 84;

    public static final byte Service = 81;

    public static final byte Social = 98;

    public static final byte SocialNotify = 100;

    public static final byte Session = 124;

    public static final byte NetworkState = 125;

    public static final byte Contact = -128;

    public static final byte Unknown = 126;
}
