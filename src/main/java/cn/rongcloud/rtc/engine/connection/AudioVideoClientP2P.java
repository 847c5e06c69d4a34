/*
 * Keeps one connection client per remote user ID, created by getRongRTCConnection on first request
 * from the inherited factory and local streams. removeRongRTCConnection closes and drops one
 * user's client, and closeRongRTCConnection closes them all. isInCall is true while any client
 * remains. Every method is synchronized on the instance, so concurrent lookups cannot create two
 * clients for one user.
 */
package cn.rongcloud.rtc.engine.connection;

import android.content.Context;

import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;

import java.util.HashMap;

/**
 * Peer-to-peer mode: one connection for each remote user, created on first use.
 */
public class AudioVideoClientP2P extends AudioVideoClient {
    private static final String TAG = "AudioVideoClientP2P";
    private final HashMap<String, RongRTCConnectionClient> connections = new HashMap<>();

    public AudioVideoClientP2P(Context context, LooperExecutor executor, RongRTCConnectionEvents rongRTCConnectionEvents) {
        super(context, executor, rongRTCConnectionEvents);
    }

    @Override
    public synchronized RongRTCConnectionClient getRongRTCConnection(String userID) {
        RongRTCConnectionClient client = connections.get(userID);
        if (client == null) {
            client = new RongRTCConnectionClient(userID, rongRTCConnectionEvents, executor, factory, mediaStream, mediaStreamTiny);
            connections.put(userID, client);
            FinLog.d(TAG, "create RongRTCConnection for " + userID);
        }
        return client;
    }

    @Override
    public synchronized void removeRongRTCConnection(String userID) {
        // The base-class removal runs before this map's client is closed. An unknown user ID only
        // skips the close.
        super.removeRongRTCConnection(userID);
        RongRTCConnectionClient client = connections.remove(userID);
        if (client != null) {
            client.close();
        }
    }

    @Override
    protected synchronized void closeRongRTCConnection() {
        for (RongRTCConnectionClient client : connections.values()) {
            client.close();
        }
        // The map is cleared after every client is closed, so isInCall turns false afterwards.
        connections.clear();
    }

    @Override
    public synchronized boolean isInCall() {
        return !connections.isEmpty();
    }
}
