/*
 * Extends CustomMediaPlayer to call an optional listener once the base prepare returns, and to
 * scale every volume request down.
 */
package com.dalmevik.app.media;

@SuppressWarnings("ALL")
public class KCustomMediaPlayer extends CustomMediaPlayer {

    private KJZMediaIjkplayer.OnStateChangeListerer listener;

    public void setOnStateChangeListener(KJZMediaIjkplayer.OnStateChangeListerer listerer) {
        this.listener = listerer;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (listener!=null) {
            listener.onPrepare();
        }
    }
    @Override

    public void setVolume(float leftVolume, float rightVolume) {
        // Both channels are divided by 7, so a request of 7 reaches the base player as 1.
        super.setVolume(leftVolume/7, rightVolume/7);
    }

    public interface OnStateChangeListerer {
        void onPrepare();
    }


}
