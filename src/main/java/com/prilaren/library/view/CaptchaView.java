package com.prilaren.library.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.blankj.utilcode.utils.ToastUtils;
import com.prilaren.library.R;

public class CaptchaView extends AppCompatTextView {
    public CaptchaView(Context context) {
        this(context,null);
    }

    public CaptchaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CaptchaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // CaptchaViewStyle is laid over the theme, so every constructor uses it.
        super(new ContextThemeWrapper(context, R.style.CaptchaViewStyle), attrs, defStyleAttr);
        setText(R.string.send_captcha);
        setTextSize(12);
    }
    /**
     * Counts seconds left and is reset to 60 when the countdown ends.
     */
    private int recLen = 60;
    /**
     * Disabling the view prevents a second start while counting. A second direct call would post
     * another runnable and double the decrement rate.
     */
    public void start(){
        setEnabled(false);
        post(runnable);
        ToastUtils.showShortToast(R.string.captcha_send_success);
    }
    // 每秒倒计时一次，结束后恢复可点击
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The first run happens immediately, so the display starts at 59S.
            recLen--;
            if(recLen > 0){
                setText(String.format("%sS", recLen));
                postDelayed(this,1000);
            }else{
                setText(R.string.send_again);
                setEnabled(true);
                recLen = 60;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown after detach so the runnable does not keep the view alive. recLen is
        // not reset, so a reattached view resumes from the same count in onAttachedToWindow.
        if (runnable != null) {
            removeCallbacks(runnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recLen < 60) {
            post(runnable);
        }
    }
}
