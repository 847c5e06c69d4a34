/*
 * Checks the binary message codec end to end. A request built by join() must encode to an exact
 * byte layout. That request, followed by a response to it, must decode again when the bytes arrive
 * split across parser calls. The tests also cover the size limits on header and body values, the
 * cursor walk of BinHashMap while entries are removed, and that the handler pool accepts a
 * response with a negative header value.
 */
package cn.rongcloud.rtc.engine.binstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketHandlerThreadPool;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageType;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.BinHashMap;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedList;

public class BinCodecTest {

    /**
     * Shared fixture: a request with integer and string headers, including a non-ASCII value, and
     * one string body. Each test builds a fresh copy.
     */
    private static BinRequest join() {
        BinRequest request = new BinRequest((byte) 3);
        request.addHeader(new BinHeader((byte) 13, 4));
        request.addHeader(new BinHeader((byte) 29, "用户A"));
        request.addHeader(new BinHeader((byte) 18, "1dev42"));
        request.addHeader(new BinHeader((byte) 10, 1));
        request.addHeader(new BinHeader((byte) 22, 0));
        request.addHeader(new BinHeader((byte) 36, 1));
        request.addHeader(new BinHeader((byte) 4, "0-abc"));
        request.addBody(new BinBody("token-xyz"));
        return request;
    }

    @Test
    public void aJoinRequestHasTheDocumentedLayout() {
        // Each header is written as a type byte, a one-byte length and the value. For example, 0d
        // 01 04 is type 13 holding 4, and the zero of type 22 still takes one byte (16 01 00). The
        // body is marked ff and followed by a two-byte little-endian length; 09 00 is nine, the
        // length of token-xyz. A trailing 00 ends the message.
        assertEquals("030d01041d07e794a8e688b7411206316465763432" + "0a0101160100240101" + "0405302d616263"
                + "ff0900746f6b656e2d78797a" + "00", join().toHexString());
    }

    @Test
    public void framesCutAcrossReadsAndSharingAReadAreBothDecoded() {
        byte[] one = join().toBytes();
        // The response is built from the request and a status byte. The asserts below show that it
        // carries over the request's key but not header 29.
        BinResponse reply = new BinResponse(join(), (byte) 0x80);
        reply.addBody(new BinBody("[]".getBytes()));
        // A 300-byte body is too long for a one-byte length, so this exercises the two-byte body
        // length.
        reply.addBody(new BinBody(new byte[300]));
        byte[] two = reply.toBytes();
        byte[] stream = new byte[one.length + two.length];
        System.arraycopy(one, 0, stream, 0, one.length);
        System.arraycopy(two, 0, stream, one.length, two.length);

        BinMessageParser parser = new BinMessageParser();
        // Five bytes are not a whole frame, so nothing is returned yet. The parser must keep those
        // bytes for the next call.
        LinkedList<BinMessage> first = parser.parse(stream, 5);
        assertTrue(first.isEmpty());
        byte[] rest = Arrays.copyOfRange(stream, 5, stream.length);
        // The second argument is the count of valid bytes. The rest of the stream completes the
        // first frame and holds the whole second one, so both come out of this single call.
        LinkedList<BinMessage> messages = parser.parse(rest, rest.length);
        assertEquals(2, messages.size());

        BinMessage request = messages.get(0);
        assertTrue(request.isMessageType(BinMessageType.CinRequest));
        // Header 13 is exposed as Event, and header 4 as the key.
        assertEquals(4, request.Event.getInt64());
        assertEquals("用户A", request.getHeader((byte) 29).getString());
        assertEquals("0-abc", request.getKey());
        assertEquals("token-xyz", request.getBody().getString());

        BinMessage response = messages.get(1);
        assertTrue(response.isMessageType(BinMessageType.CinResponse));
        assertEquals((byte) 0x80, response.toResponse().getStatusCode());
        assertEquals("0-abc", response.getKey());
        assertNull(response.getHeader((byte) 29));
        assertEquals(2, response.getBodys().size());
        assertEquals(300, response.getBodys().get(1).getValueLength());
    }

    @Test
    public void integersAndOversizeValues() {
        // The value 200 fits one byte, yet it reads back as 200 rather than as a negative byte; -5
        // also round-trips.
        assertEquals(1, new BinHeader((byte) 10, 200).getValueLength());
        assertEquals(200, new BinHeader((byte) 10, 200).getInt64());
        assertEquals(-5, new BinHeader((byte) 10, -5).getInt64());
        // A header built from a digit string yields that number from getInt64, even beyond the int
        // range.
        assertEquals(13800000001L, new BinHeader((byte) 2, "13800000001").getInt64());
        // 256 bytes exceeds what a one-byte length can hold, so the value is dropped and getValue
        // returns null.
        assertNull(new BinHeader((byte) 29, new byte[256]).getValue());
        // Bodies stop at 0xffff bytes, the largest two-byte length; one byte more makes getValue
        // null.
        assertEquals(0x10000 - 1, new BinBody(new byte[0xffff]).getValueLength());
        assertNull(new BinBody(new byte[0x10000]).getValue());
    }

    @Test
    public void theWalkSurvivesRemovalOfTheCurrentEntry() {
        BinHashMap<String, String> map = new BinHashMap<>();
        map.add("a", "1");
        map.add("b", "2");
        map.add("c", "3");
        // The cursor starts at the oldest entry, and each linkedListGet returns the current value
        // and advances.
        map.linkedListMoveToHead();
        assertEquals("1", map.linkedListGet());
        // The cursor already points at b; removing b must move the walk on to c rather than break
        // it.
        map.remove("b");
        assertEquals("3", map.linkedListGet());
        // Past the last entry, the walk yields null.
        assertNull(map.linkedListGet());
        // Adding an existing key replaces its value instead of adding a second entry, so only a
        // and c remain and the length is 2.
        map.add("a", "4");
        assertEquals("4", map.get("a"));
        assertEquals(2, map.length());
    }

    @Test
    public void aResponseWhoseSumIsNegativeStillFindsAHandlerThread() {
        BinSocketHandlerThreadPool.initialize(3);
        BinResponse reply = new BinResponse(join(), (byte) 0x80);
        reply.addHeader(new BinHeader((byte) 2, -3));
        // There is no assertion here: the test passes when addTask returns without throwing for a
        // response whose header 2 holds -3.
        BinSocketHandlerThreadPool.addTask(reply, null);
    }
}
