/*
 * Stand-in for AndroidUtilCode 1.x (com.blankj:utilcode, package com.blankj.utilcode.utils), which the
 * Maven registry does not serve: only the members this app calls.
 */
package com.blankj.utilcode.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; the "Safe" form may be called from any thread.
 */
public class ToastUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showShortToast(int resId) {
        showShortToast(Utils.getContext().getResources().getText(resId));
    }

    public static void showShortToast(CharSequence text) {
        // Off the main thread this posts the toast to the main thread, unlike AndroidUtilCode 1.x,
        // which makes the toast on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            showShortToastSafe(text);
        }
    }

    public static void showShortToastSafe(final CharSequence text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
