/*
 * Keeps one RongRTCConnectionClient shared by the whole call rather than one per user.
 * getRongRTCConnection builds it lazily from the inherited factory, executor and media streams.
 * Every later caller receives that same object. removeRongRTCConnection closes it and clears the
 * field once joinedUsers is empty. isInCall reflects whether the shared connection currently
 * exists, so call state follows its creation and teardown.
 */
package cn.rongcloud.rtc.engine.connection;

import android.content.Context;

import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.LooperExecutor;

/**
 * description:audioAndVideo client 中转模式继承类
 */

public class AudioVideoClientRelay extends AudioVideoClient {
    private String TAG = "AudioVideoClientRelay";
    RongRTCConnectionClient rongRTCConnectionClient;


    public AudioVideoClientRelay(Context context, LooperExecutor executor,
                                 RongRTCConnectionEvents rongRTCConnectionEvents) {
        super(context, executor, rongRTCConnectionEvents);
    }


    @Override
    protected void closeRongRTCConnection() {
        if (this.rongRTCConnectionClient != null) {
            FinLog.d(TAG, "close RongRTCConnection!");
            this.rongRTCConnectionClient.close();
        }
    }

    @Override
    public RongRTCConnectionClient getRongRTCConnection(String userID) {
        // A factory that has not been initialised is only logged; creation is still attempted.
        if (!isRongRTCconnectionFactoryInited) {
            FinLog.e("初始化RongRTCConnectionFactory 失败！");
        }

        // userID matters only for the first creation; later calls with a different user get the
        // existing connection.
        if (rongRTCConnectionClient == null)
            createRongRTCConnection(userID);

        return rongRTCConnectionClient;
    }

    private synchronized void createRongRTCConnection(String userId) {
        // If the constructor throws, the field stays null, so getRongRTCConnection returns null
        // and isInCall stays false.
        try {
            rongRTCConnectionClient = new RongRTCConnectionClient(userId, this.rongRTCConnectionEvents,
                    this.executor, this.factory, this.mediaStream, this.mediaStreamTiny);
            FinLog.d(TAG, "create RongRTCConnection!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeRongRTCConnection(String userid) {
        if (joinedUsers.containsKey(userid)) {
            joinedUsers.remove(userid);
            FinLog.d(TAG, "remove peerconnetion for:" + userid);
            if (joinedUsers.size() == 0 && rongRTCConnectionClient != null) {
                rongRTCConnectionClient.close();
                // Clearing the field makes isInCall false and lets the next getRongRTCConnection
                // build a fresh connection.
                rongRTCConnectionClient = null;
                FinLog.d(TAG, "all user left, turn into waiting page!");

            }
        }
        // Runs even when userid was not in joinedUsers, so any removal call closes a live
        // connection while the map is empty.
        if (joinedUsers.size() == 0 && rongRTCConnectionClient != null) {
            rongRTCConnectionClient.close();
            rongRTCConnectionClient = null;
        }
    }

    @Override
    public boolean isInCall() {
        return rongRTCConnectionClient != null;
    }

}
