/*
 * Converts dp to whole pixels, rounding halves up: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 * The first form uses the system resources' density, the second a context's.
 */
package com.prilaren.library.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    public static int dpToPxInt(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
