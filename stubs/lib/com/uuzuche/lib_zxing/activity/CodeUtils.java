/*
 * Stand-in for lib_zxing (cn.yipianfengye.android:zxing-library), which the Maven registry does not
 * serve. The camera and its decoder are a device: the stand-in shows the viewfinder, and whatever
 * decodes a code (a test, the start) hands its text to CaptureFragment.handleDecode.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public class CodeUtils {

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
