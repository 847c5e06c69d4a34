/*
 * Extends JZMediaIjkplayer to call an optional listener's onPrepare after the base prepare
 * returns.
 */
package com.dalmevik.app.media;

public class KJZMediaIjkplayer extends JZMediaIjkplayer {

    private OnStateChangeListerer listener;

    public void setOnStateChangeListener(OnStateChangeListerer listerer) {
        this.listener = listerer;
    }

    @Override
    public void prepare() {
        super.prepare();
        // With no listener set, prepare behaves as in the base class.
        if (listener!=null) {
            listener.onPrepare();
        }
    }

    public interface OnStateChangeListerer {
        void onPrepare();
    }


}
