package cn.rongcloud.rtc.engine.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process broadcasts between the engine's threads and its context. Each broadcast carries a
 * type and a Bundle and is delivered on the main thread to every receiver registered here whose
 * filter matches the action.
 */
public class DataBroadcast {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_DATA = "data";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    public interface DataBroadcasterListener {
        void onReceive(String action, int type, Bundle data);
    }

    public DataBroadcast(Context context) {
        this.context = context;
    }

    public void sendBroadcast(String action, int type) {
        sendBroadcast(action, type, new Bundle());
    }

    /**
     * The code travels in the Bundle under "key".
     */
    public void sendBroadcast(String action, int type, int code) {
        Bundle data = new Bundle();
        data.putInt(Broadcast.Key.KEY, code);
        sendBroadcast(action, type, data);
    }

    public void sendBroadcast(String action, int type, Bundle data) {
        // The Intent is built on the caller's thread; only the delivery is posted.
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_DATA, data);
        // Posting runs every delivery on the main thread, whatever thread sends, and always after
        // the send has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<BroadcastReceiver, IntentFilter> targets;
                // Delivers to a copy, so a receiver may register or unregister others while the
                // loop runs.
                synchronized (receivers) {
                    targets = new LinkedHashMap<>(receivers);
                }
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : targets.entrySet()) {
                    // Only the action is matched; the filter's other parts are ignored.
                    if (entry.getValue().hasAction(intent.getAction())) {
                        entry.getKey().onReceive(context, intent);
                    }
                }
            }
        });
    }

    public BroadcastReceiver getReceiver(final DataBroadcasterListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type defaults to 0 when absent. The Bundle is null for an Intent not sent
                // through this class.
                listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_TYPE, 0), intent.getBundleExtra(EXTRA_DATA));
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            // Registering the same receiver again replaces its filter. Receivers are called in
            // registration order.
            receivers.put(receiver, filter);
        }
    }

    /**
     * A receiver that was not registered here was registered on the context, and is released there.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            if (receivers.remove(receiver) != null) {
                return;
            }
        }
        context.unregisterReceiver(receiver);
    }
}
