/*
 * Stand-in for the Umeng analytics SDK (com.umeng.umsdk common 2.0.0 + analytics 8.0.0). The real
 * jars are served, but their obfuscated classes (class version 51 without StackMapTable frames)
 * fail the JVM's bytecode verifier ("Expecting a stackmap frame"), so they cannot load under
 * Robolectric; on a device they are dexed and never verified that way. An analytics service: it
 * keeps the session state the app reports and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;
    private static Context resumed;
    private static boolean signedIn = true;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        if (resumed == context) {
            resumed = null;
        }
    }

    public static void onProfileSignOff() {
        signedIn = false;
    }
}
