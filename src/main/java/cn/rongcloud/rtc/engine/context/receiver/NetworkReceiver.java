/*
 * Turns bursts of connectivity broadcasts into two delayed checks. Each onReceive cancels and
 * reschedules networkRunnable for 1 second later and network2Runnable for 15 seconds later. When
 * the active network is available, networkRunnable rejoins the channel if a call is in progress;
 * when no network is available, it disconnects the signalling manager. network2Runnable reconnects
 * the sniffer server once a network is available. Both runnables reach shared state through the
 * RongRTCContext singleton and catch every exception.
 */
package cn.rongcloud.rtc.engine.context.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.context.RongRTCContext;
import cn.rongcloud.rtc.engine.signal.SignalSnifferManager;

/**
 * Network's Receiver
 *
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Built with no looper argument, so it binds to the looper of the thread that loads this
     * class; both runnables run on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Static, so it is shared by every receiver instance; it makes the first available-network
     * check after class load only record state.
     */
    private static boolean isFirst = true;

    // reconnect to the sniffer server once the network is available
    public static Runnable network2Runnable = new Runnable() {

        @Override
        public void run() {
            try {
                RongRTCContext.getInstance();
                ConnectivityManager cManager = (ConnectivityManager) RongRTCContext.appContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cManager.getActiveNetworkInfo();
                NetworkInfo wifiNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED
                        || mobileNetInfo == null || mobileNetInfo.getState() != NetworkInfo.State.CONNECTED) {
                }
                // The sniffer reconnect depends only on the active network being available; if no
                // sniffer manager exists yet, nothing happens.
                if (info != null && info.isAvailable()) {
                    SignalSnifferManager snifferManager = RongRTCContext.getInstance().getSnifferManager();
                    if (snifferManager != null) {
                        snifferManager.doConnectSnifferServer();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //add for check network's available
    public static Runnable networkRunnable = new Runnable() {

        @Override
        public void run() {
            boolean isAvailable = false;
            boolean isMobileConected = false;
            try {

                RongRTCContext.getInstance();
                ConnectivityManager cManager = (ConnectivityManager) RongRTCContext.appContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cManager.getActiveNetworkInfo();
                //add for check network's status
                NetworkInfo wifiNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // isAvailable means Wi-Fi is connected and isMobileConected means mobile data is
                // connected; either one permits a rejoin even when the client reports no need to
                // reconnect.
                if ((wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    isAvailable = true;
                }
                if ((mobileNetInfo != null && mobileNetInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    isMobileConected = true;
                }


                BinClient client = RongRTCContext.getInstance().getSingleManager().binClient;
                if (info != null && info.isAvailable()) {
                    // The first available check skips the rejoin and only clears isFirst below.
                    if (!isFirst) {
                        if (client != null && (client.needReconnect() || isAvailable || isMobileConected)) {
                            FinLog.e("网络重新可用！！！！！");
                            if (RongRTCContext.getInstance().getSingleManager() != null) {
                                // Rejoins only while a call exists, so an idle client just logs
                                // that the network is back.
                                if (RongRTCContext.getInstance().getAudioVideoClient() != null && RongRTCContext.getInstance().getAudioVideoClient().isInCall()) {
                                    RongRTCContext.getInstance().getSingleManager().reJoinChannel();
                                }
                            }
                        }
                        FinLog.d("Net work Reveived......Available");
                    }
                    // Cleared after any available check, including the first, so later checks can
                    // rejoin.
                    isFirst = false;
                } else
                    RongRTCContext.getInstance().getSingleManager().disConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onReceive(Context context, Intent intent) {
        // Removing before posting keeps at most one pending copy of each runnable; three
        // broadcasts 200 ms apart run networkRunnable once, 1 s after the third.
        handler.removeCallbacks(networkRunnable);
        handler.postDelayed(networkRunnable, 1000);
        handler.removeCallbacks(network2Runnable);
        handler.postDelayed(network2Runnable, 15000);
    }
}
