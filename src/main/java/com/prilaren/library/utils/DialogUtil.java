/*
 * Builds and shows Android dialogs on the given context. At most one progress dialog is kept, in a
 * static field: showProgressDialog closes any earlier one before making a new one.
 * cancelProgressDialog routes the close to the main thread through mainHandler. Each alert variant
 * builds a fresh dialog and wires its buttons or list taps straight to the matching DialogCallback
 * method, so those variants share no state.
 */
package com.prilaren.library.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.library.callback.DialogCallback;

/**
 * The app's dialogs: one shared progress dialog, confirmations, a list picker and the update
 * prompt.
 */
public class DialogUtil {
    /**
     * Bound to the main looper, so closes posted from other threads run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null when no progress dialog is tracked. It holds the dialog and, through it, its Context,
     * so it is cleared on every close.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context) {
        // Closing the old dialog first means a second call replaces the first, rather than leaving
        // it on screen with no reference left to close it by.
        cancel();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        // Outside taps do nothing, but back still cancels it. The field then stays set until the
        // next cancel or show clears it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * May be called from any thread.
     */
    public static void cancelProgressDialog() {
        // On the main thread the dialog closes at once; from any other thread the close is queued
        // and happens after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cancel();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
        }
    }

    private static void cancel() {
        if (progressDialog != null) {
            // A dialog the user already closed skips dismiss but still has its field cleared.
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window went away with its activity
                }
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            progressDialog = null;
        }
    }

    /**
     * OK and Cancel.
     */
    public static void showDialog(Context context, String title, String message, DialogCallback callback) {
        showDialog(context, title, message, false, callback);
    }

    /**
     * With onlyOk the dialog has no Cancel button.
     */
    public static void showDialog(Context context, String title, String message, boolean onlyOk, final DialogCallback callback) {
        // AlertDialog dismisses itself after a standard button's listener runs, and the callback
        // only learns which button it was. Closing with back calls neither callback method.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onOk();
                    }
                });
        // With onlyOk, closing by back is the only way to leave without onOk.
        if (!onlyOk) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        builder.show();
    }

    /**
     * A single-choice list; a tap hands the position and its text to onItemClick and closes it.
     */
    @SuppressWarnings("unchecked")
    public static void showDialog(Context context, String title, final String[] items, int checkedItem, final DialogCallback callback) {
        // checkedItem marks the preselected row, and -1 preselects none, as setSingleChoiceItems
        // allows.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single-choice list does not close on a tap, so the listener dismisses
                        // it first. It then reports the row as both index and text: a tap on the
                        // second of {"A","B"} gives (1, "B").
                        dialog.dismiss();
                        callback.onItemClick(which, items[which]);
                    }
                })
                .show();
    }

    /**
     * A forced update cannot be dismissed: only its two buttons close it. showTip is passed on by
     * the callers and adds nothing to this dialog.
     */
    public static void showVersionUpdateDialog(Context context, String title, String content, String laterText, String nowText,
                                               boolean force, boolean showTip, final DialogCallback callback) {
        // laterText goes on the negative button and nowText on the positive, so onCancel means
        // later and onOk means now.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(!force)
                .setNegativeButton(laterText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton(nowText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onOk();
                    }
                })
                .create();
        // This is set on the created dialog, next to setCancelable for the back key. Without
        // force, an outside tap or back closes the dialog and calls neither callback method.
        dialog.setCanceledOnTouchOutside(!force);
        dialog.show();
    }
}
