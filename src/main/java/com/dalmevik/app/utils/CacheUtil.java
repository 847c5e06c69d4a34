package com.dalmevik.app.utils;

import android.text.TextUtils;

import com.dalmevik.app.app.App;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.ListEntity;
import com.prilaren.library.utils.ACache;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.List;

/**
 * Wraps the app's shared ACache as typed static accessors. Every value is stored as a string or a
 * Serializable object. Booleans are saved as "true"/"false" and numbers are parsed back when read.
 * Failed reads fall back to false, 0 or null rather than throwing. Lists are wrapped in a
 * ListEntity before storage, and a random session id is created on demand with a time limit.
 */
public class CacheUtil {
    private static ACache getCache() {
        return App.mAcache;
    }

    public static void put(String key, String value) {
        getCache().put(key, value);
    }

    public static void put(String key, boolean value) {
        getCache().put(key, value?"true":"false");
    }

    public static String getString(String key) {
        return getCache().getAsString(key);
    }

    public static boolean getBoolean(String key) {
        boolean result = false;
        try {
            // Boolean.valueOf yields false for null or any text other than "true" in any case, so
            // a missing key reads as false.
            result = Boolean.valueOf(getCache().getAsString(key));
        } catch (Exception e) {
        }
        return result;
    }

    public static void put(String key, String value, int time) {
        getCache().put(key, value, time);
    }

    public static int getInt(String key) {
        int result = 0;
        try {
            // A missing or non-numeric value throws inside Integer.valueOf and is swallowed, so
            // the result is 0.
            result = Integer.valueOf(getCache().getAsString(key));
        } catch (Exception e) {
        }
        return result;
    }
    public static int getInt(String key, int defaultValue) {
        // The default applies only when the value is missing or empty; a stored non-numeric value
        // still yields 0, not the default.
        return !TextUtils.isEmpty(getCache().getAsString(key))?getInt(key): defaultValue;
    }
    public static boolean getBoolean(String key, boolean defaultValue) {
        return !TextUtils.isEmpty(getCache().getAsString(key)) ? Boolean.valueOf(getCache().getAsString(key)) : defaultValue;
    }
    public static void putObj(String key, Serializable value){
        if(value != null)
            getCache().put(key,value);
    }
    public static <T> T getObj(String key){
        T obj = null;
        try{
            // The cast is unchecked, so a value of the wrong type surfaces as a ClassCastException
            // where the caller uses the result, not here.
            obj = (T) getCache().getAsObject(key);
        }catch (Exception e){

        }
        return obj;
    }
    public static synchronized <T extends BaseEntity> void putObjList(String key, List<T> objList) {
        // A null key or a null or empty list writes nothing, so any list cached earlier under that
        // key remains.
        if (key != null && objList != null && objList.size() != 0) {
            ListEntity<T> listEntity = new ListEntity(objList);
            putObj(key, listEntity);
        }
    }
    public static <T extends BaseEntity> List<T> getObjList(String key){
        List<T> list = null;
        if(key != null) {
            // Returns null when the key is null or nothing is cached under it.
            ListEntity<T> data = (ListEntity) getObj(key);
            if (data != null)
                list = data.getDataList();
        }
        return list;
    }
    public static void removeObj(String key){
        getCache().remove(key);
    }
    public static String getSession() {
        String session = getString("SESSION");
        if (session == null) {
            // A new random long is created only when no session is stored, and it is saved with
            // time argument 24 * 3600 = 86400; once the cache stops returning it, the next call
            // makes a new one.
            session = String.valueOf(new SecureRandom().nextLong());
            getCache().put("SESSION", session, 24 * 3600);
        }
        return session;
    }

    public static boolean hasKey(String key) {
        return getCache().getAsString(key) != null;
    }
}
