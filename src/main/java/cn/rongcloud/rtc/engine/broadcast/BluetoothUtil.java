/*
 * Reports whether a Bluetooth A2DP device is connected and can move a call's audio from the
 * speaker onto Bluetooth SCO. HeadsetType gives each headset kind a fixed int value.
 */
package cn.rongcloud.rtc.engine.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

/**
 * Audio routing to headsets.
 */
public class BluetoothUtil {

    public enum HeadsetType {
        WiredHeadset(0),
        BluetoothA2dp(1);

        private final int value;

        HeadsetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static boolean hasBluetoothA2dpConnected(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // The result is false when there is no adapter or it is disabled. A SecurityException,
            // for example from a missing Bluetooth permission, also returns false.
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Routes the call's audio to the Bluetooth headset instead of the speaker.
     */
    public static void changeToBluetoothHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The speaker is turned off first. The SCO link is then started and audio is routed
            // onto it. Nothing happens when the audio service is unavailable.
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
