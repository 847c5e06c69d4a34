/*
 * Starts activities from an activity: by class, by class with a caller-filled Intent, with or
 * without a result. It also opens a map location through a geo: view intent.
 */
package com.prilaren.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.utils.ToastUtils;

public class GotoUtil {
    public static void gotoActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void gotoActivityWithIntent(Activity activity, Class<?> cls, Intent intent) {
        // setClass overwrites any component already on the caller's intent and returns that same
        // intent, so its extras and flags are kept.
        activity.startActivity(intent.setClass(activity, cls));
    }

    public static void gotoActivityForResultWithIntent(Activity activity, Class<?> cls, int requestCode, Intent intent) {
        activity.startActivityForResult(intent.setClass(activity, cls), requestCode);
    }

    /**
     * Shows the place in whatever app handles geo: links.
     */
    public static void gotoMap(Activity activity, String lat, String lng, String name) {
        // Builds geo:lat,lng?q=lat,lng(label) with only the label percent-encoded. For example,
        // lat 30.5, lng 114.3 and name "A B" give geo:30.5,114.3?q=30.5,114.3(A%20B).
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast("没有可以打开地图的应用");
        }
    }
}
