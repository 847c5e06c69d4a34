/*
 * Stand-in for AndroidUtilCode 1.x (com.blankj:utilcode, package com.blankj.utilcode.utils), which the
 * Maven registry does not serve: only the members this app calls.
 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {
    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }
}
