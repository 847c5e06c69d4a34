/*
 * Changes how the status bar looks, through platform flags and, for two vendor systems, through
 * hidden fields and methods found by reflection. Each vendor switch turns dark status bar icons on
 * or off and reports whether the call took effect, which lets a caller try one and then the other.
 * translucentStatusBar lets content draw under the bar, and virtualStatusBarV19 sizes a
 * placeholder view to fill the bar's space.
 */
package com.prilaren.library.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar look. The MIUI and Flyme switches exist only on those systems and return false
 * elsewhere.
 */
public class StatusBarUtil {

    /**
     * dark true sets the vendor's dark-mode flag and false clears it. setExtraFlags takes the
     * value and then the mask, so only that one bit changes.
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // getDeclaredField with setAccessible reaches the fields even when they are not
            // public.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only the dark-icon bit: value 0b0100 with bit 0b0001 gives 0b0101
            // when dark and stays 0b0100 when not.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // The window applies the changed LayoutParams only when they are set back.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void translucentStatusBar(Activity activity) {
        // The flag exists from KitKat on; earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sizes the placeholder view to the status bar, in the given colour, for layouts that draw
     * under the bar.
     */
    public static void virtualStatusBarV19(View view, ViewGroup.LayoutParams params, int colorRes) {
        // Before KitKat content does not draw under the bar, so the placeholder is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setVisibility(View.GONE);
            return;
        }
        // Reads the height from the system's status_bar_height dimension; when that is not found,
        // the placeholder gets height 0.
        int resourceId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        params.height = resourceId > 0 ? view.getResources().getDimensionPixelSize(resourceId) : 0;
        view.setLayoutParams(params);
        // colorRes is a colour resource id, not a colour value.
        view.setBackgroundColor(view.getResources().getColor(colorRes));
        view.setVisibility(View.VISIBLE);
    }
}
