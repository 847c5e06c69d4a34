package com.dalmevik.app.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.dalmevik.app.app.App;
import com.dalmevik.app.app.Constants;
import com.prilaren.library.utils.ToolUtil;

import java.util.Locale;

/**
 * Resolves the app's distribution channel from manifest metadata and keeps the app language in
 * Constants.LANGUAGE. That value is 0 for English, 1 for Simplified Chinese and 2 for Japanese,
 * with -1 meaning not yet chosen. initLanguage either derives it from the device locale or applies
 * it to the app resources. getLocale and getLanguage map the same codes to a Locale or a tag
 * string.
 */
public class CommonUtils {
    public static String getChannel() {
        String channel = ToolUtil.getMetaData(App.getInstance(), "UMENG_CHANNEL");
        // A missing channel entry is reported as "UNKNOW" rather than null.
        if (channel == null)
            channel = "UNKNOW";
        return channel;
    }

    public static void initLanguage() {
        Resources res = App.getInstance().getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (Constants.LANGUAGE == -1) {
            // For example, a device language of "ja" sets 2, and any language not matched here
            // falls back to 0.
            String defaultLanguage = Locale.getDefault().getLanguage().toLowerCase();
            // When the language is unset this branch only records the code; the resource
            // configuration is left unchanged.
            if (defaultLanguage.contains("en")) {
                Constants.LANGUAGE = 0;
            } else if (defaultLanguage.contains("zh")) {
                Constants.LANGUAGE = 1;
            } else if (defaultLanguage.contains("ja")) {
                Constants.LANGUAGE = 2;
            } else {
                Constants.LANGUAGE = 0;
            }
        } else {
            // English stays the locale for any code other than 1 or 2.
            Locale locale = Locale.ENGLISH;
            switch (Constants.LANGUAGE) {
                case 0:
                    locale = Locale.ENGLISH;
                    break;
                case 1:
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 2:
                    locale = Locale.JAPAN;
                    break;
            }
            // Before API 17 the public locale field is assigned because setLocale is unavailable;
            // from API 24 the locale list is also set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(new LocaleList(locale));
            }
            // The change reaches only resources loaded after this call.
            res.updateConfiguration(config, dm);
        }
    }

    public static Locale getLocale() {
        Locale locale = Locale.ENGLISH;
        switch (Constants.LANGUAGE) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.JAPAN;
                break;
        }
        return locale;
    }

    /**
     * Code 1 gives "zh_CN" and code 2 gives "ja_JP"; -1 and any other code give "en".
     */
    public static String getLanguage() {
        String language;
        switch (Constants.LANGUAGE) {
            case 0:
                language = "en";
                break;
            case 1:
                language = "zh_CN";
                break;
            case 2:
                language = "ja_JP";
                break;
            default:
                language = "en";
                break;
        }
        return language;
    }
}
