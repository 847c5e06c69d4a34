/*
 * Takes a screenshot of a window's decor view through its drawing cache.
 */
package com.prilaren.library.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

public class BitmapUtil {

    /**
     * Caching is left enabled after the call, and the returned bitmap is the view's own cache.
     */
    public Bitmap captureScreenWindow(Window window){
        //第一步,获取视图
        View view = window.getDecorView();
        //第二步,缓存视图
        view.setDrawingCacheEnabled(true);
        //第三步, 获取截图
        return view.getDrawingCache();
    }
}
