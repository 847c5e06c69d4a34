/*
 * Stand-in for the Umeng analytics SDK (com.umeng.umsdk common 2.0.0 + analytics 8.0.0). The real
 * jars are served, but their obfuscated classes (class version 51 without StackMapTable frames)
 * fail the JVM's bytecode verifier ("Expecting a stackmap frame"), so they cannot load under
 * Robolectric; on a device they are dexed and never verified that way. An analytics service: it
 * keeps the session state the app reports and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static String appKey;
    private static String channel;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // deviceType and pushSecret are ignored in this stub, unlike the Umeng SDK, which uses
        // both.
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }
}
