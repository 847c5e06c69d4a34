package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.RongRTCEngineEventHandler;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.binstack.json.module.StatusReport;
import cn.rongcloud.rtc.engine.binstack.json.module.StatusReportParser;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageType;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RTC engine as the app calls it, against the signalling stand-in on loopback.
 */
public class RtcEngineTest extends AppTestCase {
    /**
     * Synchronized because the scripted server thread and engine callbacks can add to it while the
     * test thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUpEngine() throws Exception {
        startRtc();
        // Only callbacks some test waits on record anything; the others are left empty.
        RongRTCEngine.getInstance().setRongRTCEngineEventHandler(new RongRTCEngineEventHandler() {
            @Override
            public void onConnectionStateChanged(int state) {
                events.add("state " + state);
            }

            @Override
            public void onUserJoined(String userId, String userName, RongRTCEngine.UserType type, long talkType, int state) {
                events.add("joined " + userId);
            }

            @Override
            public void onNotifyUserVideoCreated(String userId, String userName, RongRTCEngine.UserType type, long talkType, int state) {
                events.add("video " + userId);
            }

            @Override
            public void onUserLeft(String userId) {
                events.add("left " + userId);
            }

            @Override
            public void onLeaveComplete(boolean complete) {
                events.add("leave " + complete);
            }

            @Override
            public void onControlAudioVideoDevice(int code) {
                events.add("control " + code);
            }

            @Override
            public void onWhiteBoardURL(String url) {
                events.add("whiteboard " + url);
            }

            @Override
            public void onNotifyControlAudioVideoDevice(String userId, RongRTCEngine.RongRTCDeviceType deviceType, boolean open) {
            }

            @Override
            public void onNetworkSentLost(int lossRate) {
            }

            @Override
            public void onNetworkReceiveLost(int lossRate) {
            }

            @Override
            public void OnNotifyUserVideoDestroyed(String userId) {
            }

            @Override
            public void onNotifyCreateWhiteBoard(String userId) {
            }

            @Override
            public void onNotifySharingScreen(String userId, boolean isScreenSharing) {
            }
        });
    }

    private void join(final String token) {
        Map<String, Object> parameters = new HashMap<>();
        // The join is audio only; the parameters are set again before each join.
        parameters.put("IS_AUDIO_ONLY", true);
        RongRTCEngine.getInstance().setVideoParameters(parameters);
        // joinChannel runs off the test thread, so the test can keep polling events while the join
        // is under way.
        Thread joining = new Thread(() -> RongRTCEngine.getInstance().joinChannel("13800000001", "13800000001", token, "D1001"));
        joining.start();
    }

    private void waitForEvent(String event) {
        waitFor(event, () -> events.contains(event));
    }

    @Test
    public void joinsTalksAndLeavesARoomWithADevice() {
        rtc.putDevice("1D1001", "devD1001");
        rtc.startStream("1D1001", "devD1001");
        rtc.registerToken("t1", "13800000001");
        join("t1");
        waitForEvent("state 5005");
        waitForEvent("joined devD1001");
        waitForEvent("video devD1001");
        assertEquals(2, rtc.members("1D1001").size());

        // Unmuting the microphone is what logs the talk-type change and the control event.
        RongRTCEngine.getInstance().muteMicrophone(false);
        waitFor("talk type", () -> rtc.talkTypeChanges().contains("13800000001:1:2"));
        waitForEvent("control 0");

        RongRTCEngine.getInstance().leaveChannel();
        waitForEvent("leave true");
        // Leaving removes the app user only; the device stays in the room.
        assertEquals(Collections.singletonList("devD1001"), rtc.members("1D1001"));
    }

    @Test
    public void theOtherEngineCallsRunThroughTheStandIn() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rtc.log");
        RongRTCEngine engine = RongRTCEngine.getInstance();
        engine.setRongRTCLog(log.getPath());
        rtc.putDevice("1D1001", "devD1001");
        rtc.startStream("1D1001", "devD1001");
        rtc.registerToken("t1", "13800000001");
        join("t1");
        waitForEvent("video devD1001");

        // A local view gets a track once it is set on the engine.
        RongRTCVideoView local = RongRTCEngine.createVideoView(RuntimeEnvironment.getApplication());
        engine.setLocalVideoView(local);
        waitFor("local video", () -> local.getVideoTrack() != null);
        engine.switchCamera();
        engine.requestWhiteBoardURL();
        waitFor("whiteboard", () -> events.contains("whiteboard http://127.0.0.1/ewb?room=1D1001&type=android"));
        RongRTCContext.MediaStreamTypeMode mode = new RongRTCContext.MediaStreamTypeMode();
        mode.uid = "devD1001";
        mode.flowType = "1";
        engine.subscribeStream(new ArrayList<>(Collections.singletonList(mode)));
        assertTrue(engine.createVideoSender(320, 240, 15) != null && engine.createAudioSender(16000, 1) != null);

        File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "call.wav");
        assertEquals(0, engine.startAudioRecording(recording.getPath()));
        assertEquals(0, engine.stopAudioRecording());
        // A recording stopped straight after it starts holds no samples: 44 bytes is the size of a
        // bare WAV header.
        assertEquals(44, recording.length());
        // The log file set at the start received output during these calls.
        assertTrue(log.length() > 0);
        engine.setRongRTCLog(null);
    }

    /** A signalling server scripted by the test: it hands each request to answer, which writes raw bytes back. */
    private interface Script {
        void answer(BinRequest request, OutputStream out) throws Exception;
    }

    private ServerSocket scripted(final Script script) throws Exception {
        // Port 0 takes any free port on loopback, with room for 5 waiting connections.
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // One connection at a time; the engine drops a connection that it finds slow and connects again.
        Thread thread = new Thread(() -> {
            // The outer loop runs until the server is closed; an exception on one connection, such
            // as a dropped socket, is swallowed and the next accept follows.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    // A fresh parser for each connection; it is fed every read with its length and
                    // returns the whole messages it finds.
                    BinMessageParser parser = new BinMessageParser();
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = socket.getInputStream().read(buffer)) != -1) {
                        for (BinMessage message : parser.parse(buffer, length)) {
                            // Requests go to the script; anything else is the engine answering a
                            // server push, and its key is recorded.
                            if (message.isMessageType(BinMessageType.CinRequest)) {
                                script.answer(message.toRequest(), socket.getOutputStream());
                            } else {
                                events.add("client answered " + message.getKey());
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Daemon, so a thread left blocked in accept does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        // Points the engine at this server for every later join.
        RongRTCEngine.setVOIPServerAddress("127.0.0.1:" + server.getLocalPort());
        return server;
    }

    /**
     * Joins several encoded messages so a single write sends them together.
     */
    private static byte[] concat(BinMessage... messages) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (BinMessage message : messages) {
            bytes.write(message.toBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void strayResponsesArePassedOverAndPushesThatShareARead() throws Exception {
        ServerSocket server = scripted((request, out) -> {
            BinResponse ok = new BinResponse(request, (byte) 0x80);
            // For the request with method 3 and event 4, the reply is a stray response to an
            // unknown key, then the real response, then a server push, all in one write so they
            // reach the engine together.
            if (request.getMethod() == 3 && request.Event.getInt64() == 4) {
                BinRequest unknown = new BinRequest((byte) 3);
                unknown.addHeader(new BinHeader((byte) 4, "999-nobody"));
                BinResponse stray = new BinResponse(unknown, (byte) 0x80);
                BinRequest push = new BinRequest((byte) 4);
                push.addHeader(new BinHeader((byte) 13, 1));
                push.addHeader(new BinHeader((byte) -5, "viewer2"));
                push.addHeader(new BinHeader((byte) 4, "7-server"));
                ok.addBody(new BinBody("[]"));
                out.write(concat(stray, ok, push));
            } else {
                // Every other request gets an OK with an empty body.
                ok.addBody(new BinBody(""));
                out.write(ok.toBytes());
            }
        });
        join("any");
        waitForEvent("state 5005");
        // The push's viewer2 header must show up as a joined user, and the engine must answer the
        // push's 7-server key.
        waitForEvent("joined viewer2");
        waitForEvent("client answered 7-server");
        server.close();
    }

    @Test
    public void aJoinWithoutAnswerTimesOut() throws Exception {
        ServerSocket server = scripted((request, out) -> {
        });
        join("any");
        // This wait gets a longer limit, 30000, so the engine's own timeout has time to report
        // state 2.
        waitFor("timeout", () -> events.contains("state 2"), 30000);
        server.close();
    }

    @Test
    public void aWrongTokenAndAnUnknownHostFail() {
        // No token was registered, so the join ends with state 1001 and nobody enters the room.
        join("not-issued");
        waitForEvent("state 1001");
        assertTrue(rtc.members("1D1001").isEmpty());

        // An .invalid host name never resolves, which gives state 3006.
        RongRTCEngine.setVOIPServerAddress("no-such-host.invalid:80");
        join("not-issued");
        waitForEvent("state 3006");
    }

    @Test
    public void aRefusedAddressFailsOnceWithoutJoiningAgain() throws Exception {
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // connect is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        RongRTCEngine.setVOIPServerAddress("127.0.0.1:" + closed.getLocalPort());
        join("any");
        waitForEvent("state 6000");
        // Past the 2 s timeout that the connect attempt armed.
        Thread.sleep(4000);
        // Idling the main looper runs callbacks posted there, so a second state 6000 from the
        // armed timeout would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(events, "state 6000"));
    }

    @Test
    public void statsPastTheIntRangeAreReadWhileNoEventHandlerIsSet() {
        // With no handler set, the parse must still run; the static debug hook receives the result
        // instead.
        RongRTCEngine.getInstance().setRongRTCEngineEventHandler(null);
        final StatusReport[] seen = new StatusReport[1];
        StatusReportParser.debugCallbacks = info -> seen[0] = info;
        StatsReport received = new StatsReport("ssrc_1_recv", "ssrc", 0, new StatsReport.Value[]{
                new StatsReport.Value("googTrackId", "devD1001_video"),
                new StatsReport.Value("mediaType", "video"),
                new StatsReport.Value("bytesReceived", "300000000"),
                new StatsReport.Value("packetsReceived", "250000")});
        HashMap<String, String> tracks = new HashMap<>();
        tracks.put("devD1001_video", "devD1001");
        try {
            new StatusReportParser().parse(new StatsReport[]{received}, tracks);
        } finally {
            // debugCallbacks is static, so it is reset even when parse throws.
            StatusReportParser.debugCallbacks = null;
        }
        // 300000000 bytes times 8 is 2400000000 bits, past the int maximum 2147483647, so the
        // product has to be a long; divided by 1024 it is 2343750.
        assertEquals(300000000L * 8 / 1024, seen[0].bitRateRcv);
    }
}
