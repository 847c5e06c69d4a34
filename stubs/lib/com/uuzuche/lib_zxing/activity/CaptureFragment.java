/*
 * Stand-in for lib_zxing (cn.yipianfengye.android:zxing-library), which the Maven registry does not
 * serve. The camera and its decoder are a device: the stand-in shows the viewfinder, and whatever
 * decodes a code (a test, the start) hands its text to CaptureFragment.handleDecode.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The camera preview with its viewfinder; every decoded code goes to the AnalyzeCallback.
 */
public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        View viewfinder = new View(inflater.getContext());
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.GREEN);
        viewfinder.setBackground(frame);
        int side = Math.min(ZXingLibrary.screenWidthPx, ZXingLibrary.screenHeightPx) * 3 / 5;
        preview.addView(viewfinder, new FrameLayout.LayoutParams(side > 0 ? side : 400, side > 0 ? side : 400, Gravity.CENTER));
        return preview;
    }

    /**
     * A code was read: empty text counts as a failed read.
     */
    public void handleDecode(String text) {
        if (analyzeCallback == null) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            // The bitmap is always null and the text is trimmed in this stub, unlike lib_zxing,
            // which passes the captured bitmap and the text as decoded.
            analyzeCallback.onAnalyzeSuccess(null, text.trim());
        }
    }
}
