package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Turns the bytes read from one socket into messages (see BinMessage for the frame). It keeps the
 * bytes of a frame that a read cut off and completes it with the next read; one read may also
 * hold several frames.
 */
public class BinMessageParser {
    private byte[] pending = new byte[0];

    /**
     * Nothing to prepare: each socket's parser keeps its own state.
     */
    public static void initialize() {
    }

    /**
     * Returns the complete messages in arrival order, possibly none. Any unfinished tail is held
     * for the next call. The method is synchronized because pending carries over between calls.
     */
    public synchronized LinkedList<BinMessage> parse(byte[] buffer, int length) {
        // Puts the tail left by the previous read in front of this one. For example, 5 held bytes
        // plus a read of 3 make one 8-byte frame.
        byte[] data = Arrays.copyOf(pending, pending.length + length);
        System.arraycopy(buffer, 0, data, pending.length, length);
        LinkedList<BinMessage> messages = new LinkedList<>();
        int start = 0;
        int end;
        while ((end = frameEnd(data, start)) > 0) {
            messages.add(decode(data, start));
            start = end;
        }
        // Keeps everything after the last complete frame; this is empty when the read ended on a
        // frame boundary.
        pending = Arrays.copyOfRange(data, start, data.length);
        return messages;
    }

    /**
     * Index just after the frame that starts at start, or -1 while it is incomplete.
     */
    private static int frameEnd(byte[] data, int start) {
        // The lead byte is skipped, so a lead of 0x00 or 0xff is not read as an end or body
        // marker.
        int position = start + 1;
        while (position < data.length) {
            byte type = data[position];
            if (type == BinMessage.END) {
                return position + 1;
            }
            if (type == BinMessage.BODY) {
                if (position + 2 >= data.length) {
                    return -1;
                }
                // Steps over the marker, the two length bytes and the value. If that passes the
                // end of the data, the loop exits and the frame counts as incomplete.
                position += 3 + ((data[position + 1] & 0xff) | (data[position + 2] & 0xff) << 8);
            } else {
                if (position + 1 >= data.length) {
                    return -1;
                }
                position += 2 + (data[position + 1] & 0xff);
            }
        }
        return -1;
    }

    private static BinMessage decode(byte[] data, int start) {
        byte lead = data[start];
        // A set high bit makes the byte negative, which marks a response.
        BinMessage message = lead < 0 ? new BinResponse(lead) : new BinRequest(lead);
        int position = start + 1;
        // There are no bounds checks here, because parse only decodes frames that frameEnd has
        // already measured.
        while (data[position] != BinMessage.END) {
            byte type = data[position];
            if (type == BinMessage.BODY) {
                int length = (data[position + 1] & 0xff) | (data[position + 2] & 0xff) << 8;
                message.addBody(Arrays.copyOfRange(data, position + 3, position + 3 + length));
                position += 3 + length;
            } else {
                int length = data[position + 1] & 0xff;
                message.addHeader(new BinHeader(type, Arrays.copyOfRange(data, position + 2, position + 2 + length)));
                position += 2 + length;
            }
        }
        return message;
    }
}
