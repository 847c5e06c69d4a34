/*
 * Wraps the JzvdStd video view with app-level controls: play, pause, stop and mute calls go to the
 * shared JZMediaManager, and listeners hear about the error state and about taps. Entering
 * fullscreen builds a second instance of the same runtime class inside the activity content view
 * and moves the shared texture view into it. It copies the data source and state into that
 * instance and lays this instance's landscape icon layout on top; clearFloatScreen removes those
 * additions again. Four base UI hooks are overridden with empty bodies.
 */
package com.dalmevik.app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.utils.LogUtils;
import com.dalmevik.app.R;

import java.lang.reflect.Constructor;

@SuppressWarnings("ALL")
public class KJzvdStd extends JzvdStd implements View.OnTouchListener{

    /**
     * Told only about the error state; onStateError is the sole caller here.
     */
    private OnVideoStateChangeListener listener;

    /**
     * Called on every ACTION_DOWN reaching onTouch, including touches on the fullscreen copy,
     * which uses this instance as its touch listener.
     */
    private OnVideoIconShowListener showListener;

    /**
     * Last value passed to setOpenVolume; left unchanged when no audio manager is available.
     */
    protected boolean openVolume = true;

    protected boolean hideControls = false;

    /**
     * Set when startWindowFullscreen succeeds and cleared by changeScreen(false); clearFloatScreen
     * leaves it as is.
     */
    private KJzvdStd fullScreenJzvd;

    /**
     * Inflated without a parent in each constructor, then attached to the content view over the
     * fullscreen player and removed again by clearFloatScreen.
     */
    private View landVideoIcons;

    public KJzvdStd(Context context) {
        super(context);
        landVideoIcons = LayoutInflater.from(context).inflate(R.layout.view_video_icons_land, null);
    }

    public KJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        landVideoIcons = LayoutInflater.from(context).inflate(R.layout.view_video_icons_land, null);
    }


    public void setOnVideoStateChangeListener(OnVideoStateChangeListener listener) {
        this.listener = listener;
    }

    public void setOnVideoIconShowListener(OnVideoIconShowListener listener) {
        this.showListener = listener;
    }

    public KJzvdStd getFullScreenJzvd() {
        return fullScreenJzvd;
    }

    public void setOpenVolume(boolean open) {
        // With a null audio manager the whole call is ignored, openVolume included.
        if (mAudioManager == null) {
            return;
        }
        openVolume = open;
        if (open) {
            // The current music stream level is reused as is, e.g. a stream volume of 9 is passed
            // as 9f to both channels.
            int setVoice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            LogUtils.e("打开视频声音，当前音量为" + setVoice);
            JZMediaManager.instance().jzMediaInterface.setVolume(setVoice, setVoice);
        } else {
            LogUtils.e("关闭视频声音");
            JZMediaManager.instance().jzMediaInterface.setVolume(0f, 0f);
        }
    }

    public void changeScreen(boolean isFullScreen) {
        // Leaving calls backPress and then drops the fullscreen reference; entering first reports
        // ON_ENTER_FULLSCREEN, then builds the fullscreen view.
        if (!isFullScreen) {
            backPress();
            fullScreenJzvd = null;
        } else {
            onEvent(JZUserAction.ON_ENTER_FULLSCREEN);
            startWindowFullscreen();
        }
    }

    public View getFullScreenIconsLayout() {
        return landVideoIcons;
    }

    public Bitmap getShortcut() {
        // Captures the current frame from the texture view shared by all players, not from a view
        // owned by this instance.
        return JZMediaManager.textureView.getBitmap();
    }

    //hide player custom controls
    public void hideAllControls() {
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        startButton.setVisibility(GONE);
        bottomProgressBar.setVisibility(GONE);
        loadingProgressBar.setVisibility(GONE);
        mRetryLayout.setVisibility(GONE);
        // Unlike the other parts, the thumbnail is made visible, so a still image stays in place
        // of the hidden controls.
        thumbImageView.setVisibility(VISIBLE);
        hideControls = true;
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
    }

    public void play() {
        startVideo();
    }

    public void pause() {
        // Moves this view to the paused state, which keeps the progress timer running, then pauses
        // the shared media engine.
        onStatePause();
        JZMediaManager.pause();
    }

    public void rePlay() {
        startVideo();
    }

    public void stop() {
        releaseAllVideos();
    }

    public boolean isPlaying() {
        try {
            // Checks whichever player JzvdMgr reports as current, which may be the fullscreen copy
            // rather than this view; an IllegalStateException during the check counts as not
            // playing.
            Jzvd player = JzvdMgr.getCurrentJzvd();
            if (player!=null && player.currentState == CURRENT_STATE_PLAYING) {
                return true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStateNormal() {
        // Sets the state, stops the progress timer and hides the loading spinner;
        // startWindowFullscreen calls this on the inline view once the fullscreen copy owns
        // playback.
        Log.i(TAG, "onStateNormal  [" + this.hashCode() + "] ");
        currentState = CURRENT_STATE_NORMAL;
        cancelProgressTimer();
        loadingProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStatePause() {
        Log.i(TAG, "onStatePause  [" + this.hashCode() + "] ");
        currentState = CURRENT_STATE_PAUSE;
        startProgressTimer();
    }

    @Override
    public void onStateError() {
        Log.i(TAG, "onStateError  [" + this.hashCode() + "] ");
        currentState = CURRENT_STATE_ERROR;
        cancelProgressTimer();
        // The only state hook here that notifies the state listener, passing CURRENT_STATE_ERROR.
        if (listener!=null) {
            listener.onStateChange(currentState);
        }
    }

    /**
     * The four empty overrides below make these base UI hooks do nothing, so they never change
     * control visibility or the start icon.
     */
    @Override
    public void onClickUiToggle() {
    }

    @Override
    public void onCLickUiToggleToClear() {
    }

    @Override
    public void dissmissControlView() {
    }

    @Override
    public void updateStartImage() {
    }

    public interface OnVideoIconShowListener{
        void toggleShow();
    }

    public interface OnVideoStateChangeListener{
        void onStateChange(int state);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN toggles the icons; every event still goes to the base handler, whose
        // result is returned.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (showListener!=null) {
                    showListener.toggleShow();
                }
                break;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void startWindowFullscreen() {
        Log.i(TAG, "startWindowFullscreen  [" + this.hashCode() + "] ");
        hideSupportActionBar(getContext());
        // The fullscreen player and icons are added directly to the activity's content view, above
        // the normal layout.
        ViewGroup vp = (JZUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        final View old = vp.findViewById(R.id.jz_fullscreen_id);
        // A leftover fullscreen view with the same id is removed first, so at most one exists.
        if (old != null) {
            vp.removeView(old);
        }
        // An Android view can have only one parent, so the shared texture view must leave this
        // container before the new player can take it.
        textureViewContainer.removeView(JZMediaManager.textureView);
        try {
            // Reflection builds an instance of the runtime class, so a subclass needs a public
            // constructor taking only a Context; without one, the exception is caught below and
            // fullscreen is not entered.
            Constructor<? extends KJzvdStd> constructor = getClass().getConstructor(Context.class);
            final KJzvdStd jzvd = constructor.newInstance(getContext());
            jzvd.setId(R.id.jz_fullscreen_id);
            jzvd.performClick();
            // Touches on the fullscreen copy are handled by this instance, so it is this
            // instance's icon listener that gets toggled.
            jzvd.setOnTouchListener(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vp.addView(jzvd, lp);
            // This instance's landscape icons go on top of the new player, replacing any icon view
            // left from an earlier fullscreen.
            if (landVideoIcons!=null) {
                View oldIconView = vp.findViewById(R.id.kjz_fullscreen_icons_id);
                if (oldIconView != null) {
                    vp.removeView(oldIconView);
                }
                landVideoIcons.setId(R.id.kjz_fullscreen_icons_id);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                vp.addView(landVideoIcons, rl);
            }

            jzvd.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // 2 = fullscreen screen mode
            jzvd.setUp(jzDataSource, 2);
            // The copy takes over this view's current playback state.
            jzvd.setState(currentState);
            jzvd.addTextureView();
            fullScreenJzvd = jzvd;
            // This second-floor registration is what clearFloatScreen resets to null.
            JzvdMgr.setSecondFloor(jzvd);
            JZUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
            // The inline view drops to the normal state and stops its own progress timer, while
            // the copy starts its timer below with the buffered progress copied over.
            onStateNormal();
            jzvd.progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            jzvd.startProgressTimer();
            // Records in the shared static field when fullscreen was entered.
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            // Failures are only printed; no exception reaches the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void clearFloatScreen() {
        // Each removal below is guarded, so with no fullscreen or tiny player present this only
        // resets orientation, action bar and second floor.
        JZUtils.setRequestedOrientation(getContext(), NORMAL_ORIENTATION);
        showSupportActionBar(getContext());
        ViewGroup vp = (JZUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        Jzvd jzvd = vp.findViewById(R.id.jz_fullscreen_id);
        Jzvd tiny = vp.findViewById(R.id.jz_tiny_id);
        if (jzvd != null) {
            vp.removeView(jzvd);
            if (jzvd.textureViewContainer != null) {
                // The texture view leaves the removed player's container so it can be attached
                // elsewhere.
                jzvd.textureViewContainer.removeView(JZMediaManager.textureView);
            }
        }
        if (tiny != null) {
            vp.removeView(tiny);
            if (tiny.textureViewContainer != null) {
                tiny.textureViewContainer.removeView(JZMediaManager.textureView);
            }
        }
        View oldIconView = vp.findViewById(R.id.kjz_fullscreen_icons_id);
        if (oldIconView != null) {
            vp.removeView(oldIconView);
        }
        JzvdMgr.setSecondFloor(null);
    }
}
