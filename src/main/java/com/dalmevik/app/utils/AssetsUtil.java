/*
 * Loads localized message text from the bundled error_code.json and answers key lookups against
 * it. The file is read from the class path as lines joined together, and parsed as JSON. The entry
 * named after the current language code is kept as a cached string until reset() clears it.
 * getString and hasKey both re-parse that cached string for each lookup.
 */
package com.dalmevik.app.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalmevik.app.app.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {

    private final static String DATA_FILE = "assets/error_code.json";

    private static String LOCAL_JSON;

    private AssetsUtil() {
    }

    /**
     * 读取本地json,eclipse中存放文件的目录结构与Android Studio存放目录结构不一样
     *
     * @return json字符串
     */
    public static String readLocalJsonInEclipse(final Context context,
                                                String fileName) {
        // Lines are joined with no separator, so the result is the file's text without line
        // breaks, or "" if opening or reading throws.
        String result = "";
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String jsonString;
            while ((jsonString = br.readLine()) != null) {
                result += jsonString;
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取本地json,AndroidStudio中项目的assets文件夹与eclipse存放assets目录结构不同
     *
     * @return json字符串
     */
    public static String readLocalJsonInAndroidStudio(final Context context) {
        String result = "";
        try {
            ClassLoader cl = context.getClass().getClassLoader();
            // The file is looked up through the class loader by its path inside the package, not
            // through the AssetManager as in the method above.
            InputStream is = cl.getResourceAsStream(DATA_FILE);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String jsonString;
            while ((jsonString = br.readLine()) != null) {
                result += jsonString;
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void reset() {
        // Clearing the cache makes the next getJson read the file again and pick the entry for the
        // language then in effect.
        LOCAL_JSON = null;
    }

    public static String getJson(Context context) {
        if (LOCAL_JSON != null)
            return LOCAL_JSON;
        // The language number becomes the key; for example, LANGUAGE 1 selects the top-level entry
        // "1", and its value is cached as a JSON string.
        LOCAL_JSON = JSON.parseObject(readLocalJsonInAndroidStudio(context)).getString(String.valueOf(Constants.LANGUAGE));
        return LOCAL_JSON;
    }

    public static String getString(Context context, String key) {
        String value = "";
        try {
            // A missing key gives null, while a parse or read exception leaves the result at "".
            value = JSON.parseObject(getJson(context)).getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasKey(Context context, String key) {
        boolean exist = false;
        try {
            if (JSON.parseObject(getJson(context)).getString(key) != null) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exist;
    }
}
