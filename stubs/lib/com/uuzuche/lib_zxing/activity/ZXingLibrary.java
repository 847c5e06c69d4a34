/*
 * Stand-in for lib_zxing (cn.yipianfengye.android:zxing-library), which the Maven registry does not
 * serve. The camera and its decoder are a device: the stand-in shows the viewfinder, and whatever
 * decodes a code (a test, the start) hands its text to CaptureFragment.handleDecode.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    static int screenWidthPx;
    static int screenHeightPx;

    /**
     * Keeps the screen size that the viewfinder is sized from.
     */
    public static void initDisplayOpinion(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidthPx = metrics.widthPixels;
        screenHeightPx = metrics.heightPixels;
    }
}
