/*
 * Stand-in for AndroidUtilCode 1.x (com.blankj:utilcode, package com.blankj.utilcode.utils), which the
 * Maven registry does not serve: only the members this app calls.
 */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
