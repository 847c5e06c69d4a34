/*
 * Singleton wrapper around one private SharedPreferences file for string, long and boolean values.
 * The preferences handle is static. init sets it directly, and otherwise inspect() opens it lazily
 * from RongRTCContext.appContext before every read or write. One of the two must be available
 * before first use.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rtc.engine.context.RongRTCContext;

public class RongRTCSessionManager {
    
    private static final RongRTCSessionManager sessionManager = new RongRTCSessionManager();
    private final String TAG = "RongRTCSessionManager";

    private static SharedPreferences sharedPreferences;
    private static final String RONGRTC_SETTIONS = "RONGRTC_SETTIONS";
    public static final String SNIFFER_TIME = "SNIFFER_TIME";
    public static final String SNIFFER_RESULT = "SNIFFER_RESULT";
    public static final String CMP_TIME = "CMP_TIME";
    public static final String CMP_RESULT = "CMP_RESULT";
    
    public static RongRTCSessionManager getInstance() {
        return sessionManager;
    }

    /**
     * Sets the shared static handle, so it also affects the getInstance() singleton.
     */
    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(RONGRTC_SETTIONS, Context.MODE_PRIVATE);
    }
    public RongRTCSessionManager() {
    }

    /**
     * commit writes synchronously before returning; the value passed in is returned as it was
     * given.
     */
    public String put(String key, String value) {
        inspect();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        return value;
    }

    public long put(String key, Long value) {
        inspect();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putLong takes a primitive, so a null value throws during unboxing; the Boolean overload
        // behaves the same way.
        editor.putLong(key, value);
        editor.commit();
        return value;
    }

    public boolean put(String key, Boolean value) {
        inspect();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return value;
    }


    public String getString(String key) {
        inspect();
        FinLog.i(TAG, "getString with key == "+key + "  &result == "+sharedPreferences.getString(key, ""));
        // A missing key gives ""; the other getters default to false and 0L.
        return sharedPreferences.getString(key, "");
    }

    public Boolean getBoolean(String key) {
        inspect();
        return sharedPreferences.getBoolean(key, false);
    }

    public Long getLong(String key) {
        inspect();
        return sharedPreferences.getLong(key, 0L);
    }
    
    /**
     * Opens the file only once and only when appContext is set; if neither init nor appContext has
     * run, sharedPreferences remains null.
     */
    private void inspect() {
        if(sharedPreferences == null) {
            if(RongRTCContext.appContext != null) {
                sharedPreferences = RongRTCContext.appContext.getSharedPreferences(RONGRTC_SETTIONS, Context.MODE_PRIVATE);
            }
        }
    }
    
}
