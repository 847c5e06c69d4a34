/*
 * Stand-in for the RTC engine's signalling server (the host that RongRTCEngine connects to), which
 * cannot be had here. A TCP server on a free loopback port speaking the engine's binary frames
 * (BinMessage). It keeps rooms and their members, answers config, join (with a token that the
 * backend issued or that was registered here), keep-alive, talk type,
 * whiteboard, sniffer and leave requests, pushes joins and leaves to the others in a room and
 * relays Exchange messages between members. A device is a member that the backend puts into a room
 * under its token id; it answers every offer made to it with a stream of its own.
 */
package com.dalmevik.server;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessage;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class RtcServer {
    private static final byte OK = (byte) 0x80;
    private static final byte NOT_AVAILABLE = (byte) 0x81;
    private static final byte NOT_SUPPORT = (byte) 0x85;

    /** A client connection, or a device (no connection) in a room. */
    private class Member {
        final String userId;
        final String name;
        final Client client;
        String room;
        long talkType = 1;
        /** A device answers offers once its camera streams; until then they wait. */
        boolean streaming;
        final List<Object[]> waitingOffers = new ArrayList<>();

        Member(String userId, String name, Client client) {
            this.userId = userId;
            this.name = name;
            this.client = client;
        }
    }

    private class Client {
        final Socket socket;
        final BinMessageParser parser = new BinMessageParser();
        Member member;

        Client(Socket socket) {
            this.socket = socket;
        }

        void send(BinMessage message) {
            try {
                OutputStream out = socket.getOutputStream();
                synchronized (this) {
                    out.write(message.toBytes());
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final ServerSocket serverSocket;
    private final Map<String, Map<String, Member>> rooms = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Client> clients = new ArrayList<>();
    /** Pushes that follow the response being sent (a device's offer request after a join). */
    private final List<BinRequest> afterResponse = new ArrayList<>();
    private final List<String> talkTypeChanges = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong sequence = new AtomicLong();
    private BackendServer backend;

    private RtcServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "RtcServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static RtcServer start() throws IOException {
        return new RtcServer();
    }

    /** "127.0.0.1:port", for RongRTCEngine.setVOIPServerAddress. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Client client : clients) {
                client.close();
            }
            rooms.clear();
        }
    }

    void setBackend(BackendServer backend) {
        this.backend = backend;
    }

    /** Tokens a join may use besides those the backend issued. */
    public synchronized void registerToken(String token, String userId) {
        tokens.put(token, userId);
    }

    /** User ids in the room. */
    public synchronized List<String> members(String room) {
        Map<String, Member> members = rooms.get(room);
        return members == null ? new ArrayList<String>() : new ArrayList<>(members.keySet());
    }

    /** Every talk-type request so far, as "userId:action:device" (action 1 open, 2 close; device 1 camera, 2 microphone). */
    public List<String> talkTypeChanges() {
        synchronized (talkTypeChanges) {
            return new ArrayList<>(talkTypeChanges);
        }
    }

    /** The device in room starts streaming and answers the offers made to it so far. */
    public synchronized void startStream(String room, String deviceId) {
        Map<String, Member> members = rooms.get(room);
        Member device = members == null ? null : members.get(deviceId);
        if (device == null || device.client != null) {
            return;
        }
        device.streaming = true;
        for (Object[] offer : device.waitingOffers) {
            answer((Member) offer[0], device, (String) offer[1]);
        }
        device.waitingOffers.clear();
    }

    /** The device joins the room under deviceId, not yet streaming, and asks each member there for an offer. */
    public synchronized void putDevice(String room, String deviceId) {
        Member device = new Member(deviceId, deviceId, null);
        enter(room, device);
        for (Member member : others(device)) {
            member.client.send(notify(3, deviceId, 1));
        }
    }

    public synchronized void removeDevice(String room, String deviceId) {
        Map<String, Member> members = rooms.get(room);
        Member device = members == null ? null : members.get(deviceId);
        if (device != null && device.client == null) {
            leave(device);
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Client client = new Client(serverSocket.accept());
                synchronized (this) {
                    clients.add(client);
                }
                Thread reader = new Thread(() -> read(client), "RtcServer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Client client) {
        byte[] buffer = new byte[8192];
        try (InputStream in = client.socket.getInputStream()) {
            int length;
            while ((length = in.read(buffer)) != -1) {
                for (BinMessage message : client.parser.parse(buffer, length)) {
                    if (message.isMessageType(cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageType.CinRequest)) {
                        handle(client, message.toRequest());
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (this) {
                if (client.member != null) {
                    leave(client.member);
                }
            }
        }
    }

    private void handle(Client client, BinRequest request) {
        long event = request.Event == null ? 0 : request.Event.getInt64();
        String joining = null;
        if (request.getMethod() == 3 && event == 4) {
            String token = request.getBody() == null ? null : request.getBody().getString();
            BackendServer backend = this.backend;
            synchronized (this) {
                joining = tokens.get(token);
            }
            if (joining == null && backend != null) {
                joining = backend.rtcUser(token);
            }
        }
        synchronized (this) {
            client.send(respond(client, request, event, joining));
            for (BinRequest push : afterResponse) {
                client.send(push);
            }
            afterResponse.clear();
        }
    }

    private BinResponse respond(Client client, BinRequest request, long event, String joining) {
        BinResponse response = new BinResponse(request, OK);
        switch (request.getMethod()) {
            case 18: // config
                response.addHeader(new BinHeader((byte) 21, "0"));
                break;
            case 3:
                if (event == 4) {
                    response = join(client, request, joining);
                } else if (event == 2 && client.member != null) {
                    leave(client.member);
                    client.member = null;
                } else if (event == 16 && client.member != null) {
                    long action = request.getHeader((byte) 22).getInt64();
                    long device = request.Type.getInt64();
                    talkTypeChanges.add(client.member.userId + ":" + action + ":" + device);
                    for (Member other : others(client.member)) {
                        BinRequest push = push(4, 7, client.member.userId);
                        push.addHeader(new BinHeader((byte) 22, action));
                        push.addHeader(new BinHeader((byte) 10, device));
                        other.client.send(push);
                    }
                }
                break;
            case 16: // whiteboard
                if (event == 1 && client.member != null) {
                    response.addBody(new BinBody(("http://127.0.0.1/ewb?room=" + client.member.room).getBytes()));
                    for (Member other : others(client.member)) {
                        other.client.send(push(16, 2, client.member.userId));
                    }
                } else {
                    response.addBody(new BinBody(""));
                }
                break;
            case 6: // sniffer list: no probes
                if (event == 3) {
                    response.addBody(new BinBody("[]"));
                }
                break;
            case 2:
                exchange(client, request);
                break;
            default:
                response = new BinResponse(request, NOT_SUPPORT);
                break;
        }
        return response;
    }

    private BinResponse join(Client client, BinRequest request, String userId) {
        String room = request.getHeader((byte) 18) == null ? null : request.getHeader((byte) 18).getString();
        if (userId == null || room == null) {
            return new BinResponse(request, NOT_AVAILABLE);
        }
        Member member = new Member(userId, request.getHeader((byte) 29) == null ? userId : request.getHeader((byte) 29).getString(), client);
        member.talkType = request.getHeader((byte) 22) == null ? 1 : request.getHeader((byte) 22).getInt64();
        client.member = member;
        enter(room, member);
        JSONArray list = new JSONArray();
        for (Member present : rooms.get(room).values()) {
            JSONObject entry = new JSONObject();
            entry.put("userId", present.userId);
            entry.put("userName", present.name);
            entry.put("type", 1);
            entry.put("talktype", present.talkType);
            list.add(entry);
        }
        BinResponse response = new BinResponse(request, OK);
        response.addBody(new BinBody(list.toJSONString()));
        for (Member device : rooms.get(room).values()) {
            if (device.client == null) {
                afterResponse.add(notify(3, device.userId, 1));
            }
        }
        return response;
    }

    private void enter(String room, Member member) {
        Map<String, Member> members = rooms.get(room);
        if (members == null) {
            members = new LinkedHashMap<>();
            rooms.put(room, members);
        }
        members.put(member.userId, member);
        member.room = room;
        for (Member other : others(member)) {
            BinRequest push = push(4, 1, member.userId);
            push.addHeader(new BinHeader((byte) 29, member.name));
            push.addHeader(new BinHeader((byte) 10, 1));
            push.addHeader(new BinHeader((byte) 22, member.talkType));
            other.client.send(push);
        }
    }

    private void leave(Member member) {
        Map<String, Member> members = rooms.get(member.room);
        if (members == null || !members.remove(member.userId, member)) {
            return;
        }
        for (Member other : members.values()) {
            if (other.client != null) {
                other.client.send(notify(2, member.userId, 1));
            }
        }
        if (members.isEmpty()) {
            rooms.remove(member.room);
        }
    }

    /** Members of the same room with a connection, other than member. */
    private List<Member> others(Member member) {
        List<Member> others = new ArrayList<>();
        for (Member other : rooms.get(member.room).values()) {
            if (other != member && other.client != null) {
                others.add(other);
            }
        }
        return others;
    }

    /** Offers, answers and candidates go to the member named in To; a device answers an offer itself. */
    private void exchange(Client client, BinRequest request) {
        if (client.member == null || request.To == null) {
            return;
        }
        Member target = rooms.get(client.member.room).get(request.To.getString());
        if (target == null) {
            return;
        }
        long type = request.Type.getInt64();
        if (target.client != null) {
            BinRequest relay = new BinRequest((byte) 2);
            relay.addHeader(new BinHeader((byte) 10, type));
            relay.addHeader(new BinHeader((byte) 18, client.member.room));
            relay.addHeader(new BinHeader((byte) 1, client.member.userId));
            relay.addHeader(new BinHeader((byte) 2, target.userId));
            relay.addHeader(cseq());
            relay.addBody(request.getBody());
            target.client.send(relay);
        } else if (type == 1) {
            String offer = JSON.parseObject(request.getBody().getString()).getString("sdp");
            if (target.streaming) {
                answer(client.member, target, offer);
            } else {
                target.waitingOffers.add(new Object[]{client.member, offer});
            }
        }
    }

    private void answer(Member to, Member device, String offer) {
        JSONObject answer = new JSONObject();
        answer.put("type", "answer");
        answer.put("sdp", answer(offer, device.userId));
        BinRequest reply = new BinRequest((byte) 2);
        reply.addHeader(new BinHeader((byte) 10, 2));
        reply.addHeader(new BinHeader((byte) 18, to.room));
        reply.addHeader(new BinHeader((byte) 1, device.userId));
        reply.addHeader(new BinHeader((byte) 2, to.userId));
        reply.addHeader(cseq());
        reply.addBody(new BinBody(answer.toJSONString()));
        to.client.send(reply);
    }

    /** The device's answer: every media section of the offer, each carrying one track of the device's stream. */
    static String answer(String offer, String deviceId) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("a=group:")) {
                sdp.append(line).append("\r\n");
            } else if (line.startsWith("m=")) {
                String kind = line.substring(2).split(" ")[0];
                sdp.append(line).append("\r\n").append("c=IN IP4 127.0.0.1\r\n")
                        .append("a=mid:").append(kind).append("\r\n")
                        .append("a=msid:").append(deviceId).append(" ").append(deviceId).append("_").append(kind).append("\r\n");
            } else if (line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private BinHeader cseq() {
        return new BinHeader((byte) 4, sequence.incrementAndGet() + "-server");
    }

    private BinRequest push(int method, int event, String subject) {
        BinRequest push = new BinRequest((byte) method);
        push.addHeader(new BinHeader((byte) 13, event));
        push.addHeader(new BinHeader((byte) -5, subject));
        push.addHeader(cseq());
        return push;
    }

    /** A channel notification (4/event) about subject, with its type header. */
    private BinRequest notify(int event, String subject, long type) {
        BinRequest push = push(4, event, subject);
        push.addHeader(new BinHeader((byte) 10, type));
        return push;
    }
}
