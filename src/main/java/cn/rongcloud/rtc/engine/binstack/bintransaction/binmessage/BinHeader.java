package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.nio.charset.Charset;

/**
 * One field of a message: a type byte and a value of at most 0xff bytes (a body, type -1, may
 * hold up to 0xffff). Integers are stored unsigned little-endian in the fewest bytes, negatives
 * in 8; strings as UTF-8.
 */
public class BinHeader implements Cloneable {
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte type;
    protected byte[] value;

    public BinHeader(byte type) {
        this.type = type;
    }

    public BinHeader(byte type, byte[] value) {
        this(type);
        setValue(value);
    }

    public BinHeader(byte type, String value) {
        // A null string leaves the header with no value, which is written as length 0.
        this(type, value == null ? null : value.getBytes(UTF8));
    }

    public BinHeader(byte type, long value) {
        this(type, encode(value));
    }

    /**
     * Uses the fewest bytes that hold a non-negative value, and at least one: 0 gives {00}, and
     * 300 (0x12c) gives {2c, 01}. A negative value always takes all 8 bytes, so getInt64 restores
     * its sign.
     */
    static byte[] encode(long value) {
        int length = 1;
        if (value < 0) {
            length = 8;
        } else {
            // Shifting a long by 64 in Java shifts by 0, so the count must stop at 8.
            while (length < 8 && (value >>> (8 * length)) != 0) {
                length++;
            }
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    /**
     * A value longer than 0xff bytes does not fit a header and leaves it empty.
     */
    public void setValue(byte[] value) {
        this.value = value == null || value.length > 0xff ? null : value;
    }

    public byte getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    public int getValueLength() {
        return value == null ? 0 : value.length;
    }

    /**
     * Up to 8 bytes read as a little-endian integer; a longer value is read as decimal text, and
     * 0 when it is not a number.
     */
    public long getInt64() {
        if (value == null) {
            return 0;
        }
        if (value.length > 8) {
            try {
                return Long.parseLong(getString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        long result = 0;
        // Missing high bytes count as zero, so {2c, 01} reads back as 300. A digit string of 8
        // bytes or fewer is read as raw bytes, not as a number.
        for (int i = 0; i < value.length; i++) {
            result |= (value[i] & 0xffL) << (8 * i);
        }
        return result;
    }

    public String getString() {
        return value == null ? "" : new String(value, UTF8);
    }

    @Override
    public BinHeader clone() {
        try {
            // The type is final and shared. Only the value array is copied, so changing the
            // clone's bytes leaves this header's bytes alone.
            BinHeader header = (BinHeader) super.clone();
            if (value != null) {
                header.value = value.clone();
            }
            return header;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * The value as text, or as hex digits when asText is false.
     */
    public String toString(boolean asText) {
        StringBuilder builder = new StringBuilder();
        builder.append('[').append(type).append("] ");
        if (asText) {
            builder.append(getString());
        } else if (value != null) {
            for (byte b : value) {
                builder.append(String.format("%02x", b & 0xff));
            }
        }
        return builder.toString();
    }
}
