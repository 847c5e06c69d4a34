/*
 * Opens a named point in one of two map apps, chosen by which package is installed and tried in
 * fixed order. openMap probes each package with isInstalled, builds that app's own URI scheme and
 * pins the intent to that package.
 */
package com.prilaren.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LocationUtil {
    private static final String BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String AMAP = "com.autonavi.minimap";

    /**
     * Marks the place in Baidu Map, else in Amap; false when neither is installed.
     */
    public static boolean openMap(Activity activity, String lat, String lng, String name) {
        // The name is percent-encoded once and used as both title and content.
        String title = Uri.encode(name);
        if (isInstalled(activity, BAIDU_MAP)) {
            // setPackage keeps the intent from resolving to any other app. The caller's own
            // package name goes in as src.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/marker?location=" + lat + "," + lng
                    + "&title=" + title + "&content=" + title + "&src=" + activity.getPackageName())).setPackage(BAIDU_MAP));
            return true;
        }
        if (isInstalled(activity, AMAP)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://viewMap?sourceApplication="
                    + activity.getPackageName() + "&poiname=" + title + "&lat=" + lat + "&lon=" + lng + "&dev=0")).setPackage(AMAP));
            return true;
        }
        // Nothing is started in this case; the caller decides what to do instead.
        return false;
    }

    /**
     * Any installed version counts: getPackageInfo returns it when the package is present and
     * throws NameNotFoundException when it is absent.
     */
    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
