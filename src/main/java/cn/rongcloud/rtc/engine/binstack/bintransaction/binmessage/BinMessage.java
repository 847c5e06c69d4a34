/*
 * Builds and serializes one protocol message from a lead byte, an ordered header list and an
 * ordered body list. addHeader keeps at most one header per type and mirrors types 1, 2, 4, 10 and
 * 13 into the public fields. Bodies are only appended, so a message may carry several. toBytes
 * writes the lead byte, every header, every body and the END byte in that order, and toString and
 * toHexString render the same content for logs.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A request or a response. The lead byte is the request method (0x01-0x7f) or the response status
 * (0x80-0xff), so its high bit tells the two apart. On the wire a message is
 * <pre>
 * lead:1  header*  body*  0x00
 * header := type:1 (not 0x00 or 0xff)  length:1  value
 * body   := 0xff  length:2 (little-endian)  value
 * </pre>
 * A response copies headers 1-4 of its request; header 4 (Csequence) is the transaction key.
 */
public abstract class BinMessage {
    /**
     * END terminates a frame, and BODY (0xff) marks a body; BinMessageParser reads frames using
     * these same values.
     */
    static final byte END = 0;
    static final byte BODY = -1;

    private final byte method;
    private final ArrayList<BinHeader> headers = new ArrayList<>();
    private final ArrayList<BinBody> bodys = new ArrayList<>();

    /**
     * These fields are set only through addHeader. Assigning one directly does not put the header
     * in the list, so toBytes would not write it.
     */
    public BinHeader From;
    public BinHeader To;
    public BinHeader Csequence;
    public BinHeader Type;
    public BinHeader Event;

    protected BinMessage(byte method) {
        this.method = method;
    }

    public byte getMethod() {
        return method;
    }

    public boolean isMethod(byte method) {
        return this.method == method;
    }

    public boolean isMessageType(BinMessageType type) {
        // The subclass decides the type, not the high bit of the lead byte.
        return (this instanceof BinResponse ? BinMessageType.CinResponse : BinMessageType.CinRequest) == type;
    }

    /**
     * Throws ClassCastException when the message is a BinResponse.
     */
    public BinRequest toRequest() {
        return (BinRequest) this;
    }

    public BinResponse toResponse() {
        return (BinResponse) this;
    }

    /**
     * The Csequence text, or "" when the message has none.
     */
    public String getKey() {
        return Csequence == null ? "" : Csequence.getString();
    }

    /**
     * A header replaces an earlier one of the same type.
     */
    public void addHeader(BinHeader header) {
        // addHeader always clears an earlier header of the same type first, so at most one can
        // match. The replacement is appended at the end, which moves it to the end of the wire
        // order.
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getType() == header.getType()) {
                headers.remove(i);
                break;
            }
        }
        headers.add(header);
        // The replaced header's field, if it is mirrored, is overwritten here by the new header.
        switch (header.getType()) {
            case 1:
                From = header;
                break;
            case 2:
                To = header;
                break;
            case 4:
                Csequence = header;
                break;
            case 10:
                Type = header;
                break;
            case 13:
                Event = header;
                break;
            default:
                break;
        }
    }

    public ArrayList<BinHeader> getHeaders() {
        return headers;
    }

    public boolean containsHeader(byte type) {
        return getHeader(type) != null;
    }

    public BinHeader getHeader(byte type) {
        for (BinHeader header : headers) {
            if (header.getType() == type) {
                return header;
            }
        }
        return null;
    }

    public void addBody(byte[] value) {
        bodys.add(new BinBody(value));
    }

    public void addBody(BinBody body) {
        bodys.add(body);
    }

    public void addBodys(ArrayList<BinBody> bodies) {
        bodys.addAll(bodies);
    }

    public BinBody getBody() {
        return bodys.isEmpty() ? null : bodys.get(0);
    }

    public ArrayList<BinBody> getBodys() {
        return bodys;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(method);
        for (BinHeader header : headers) {
            out.write(header.getType());
            // The length takes one byte; setValue keeps a header's value at 0xff bytes or fewer,
            // or null, which is written as length 0.
            out.write(header.getValueLength());
            out.write(header.getValue() == null ? new byte[0] : header.getValue(), 0, header.getValueLength());
        }
        for (BinBody body : bodys) {
            int length = body.getValueLength();
            // write(int) keeps the low 8 bits, so -1 goes out as 0xff.
            out.write(BODY);
            // The length goes out as two bytes, low byte first. For example, 300 bytes is written
            // as 0x2c, 0x01.
            out.write(length);
            out.write(length >>> 8);
            out.write(body.getValue() == null ? new byte[0] : body.getValue(), 0, length);
        }
        // The parser's frameEnd looks for this byte to find where a frame stops.
        out.write(END);
        return out.toByteArray();
    }

    public ByteBuffer toByteBuffer() {
        return ByteBuffer.wrap(toBytes());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The method is appended as a signed byte, so a response status of 0x80 prints as -128.
        builder.append(this instanceof BinResponse ? "Response: " : "Request: ").append(method);
        for (BinHeader header : headers) {
            builder.append("\n").append(header);
        }
        for (BinBody body : bodys) {
            builder.append("\n").append(body);
        }
        return builder.toString();
    }

    public String toHexString() {
        StringBuilder builder = new StringBuilder();
        for (byte b : toBytes()) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
