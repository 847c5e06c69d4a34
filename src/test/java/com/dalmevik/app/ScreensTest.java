/*
 * Opens each activity the manifest declares under the app's own package, giving it the extras its
 * callers pass, and checks that it shows a layout and has not finished itself. Activities from
 * other packages are skipped. The final count ties the test to the number of such screens.
 */
package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class ScreensTest extends AppTestCase {

    /** The extras each screen's callers pass. */
    private static Intent extras(String screen) {
        // Keyed by simple class name. The map and its intents are built again on every call, so
        // the setClassName at the call site never changes an intent used for another screen.
        Map<String, Intent> extras = new HashMap<>();
        extras.put("HtmlActivity", new Intent().putExtra("title", "服务协议").putExtra("type", "50"));
        extras.put("UserPasswordActivity", new Intent().putExtra("type", 1));
        extras.put("DispatchActivity", new Intent().putExtra("deviceIds", new String[]{"D1001"}));
        extras.put("ScanActivity", new Intent().putExtra("member_id", "1"));
        extras.put("MatchPersonActivity", new Intent().putExtra("equipment_number", "D1002"));
        extras.put("AddPersonActivity", new Intent().putExtra("company", "鼎好物流"));
        extras.put("QrcodeActivity", new Intent().putExtra("url", "D1001"));
        // For "a.b.HtmlActivity", lastIndexOf gives the last dot and the key becomes
        // "HtmlActivity". A name without a dot gives -1 + 1 = 0, so the whole name is the key. A
        // screen with no entry gets an empty intent.
        Intent intent = extras.get(screen.substring(screen.lastIndexOf('.') + 1));
        return intent == null ? new Intent() : intent;
    }

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        int opened = 0;
        for (ActivityInfo info : activities) {
            // Activities that libraries merge into the manifest are not opened and not counted.
            if (!info.name.startsWith("com.dalmevik.app.")) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity screen = open(type, extras(info.name).setClassName(RuntimeEnvironment.getApplication(), info.name));
            // The content frame holds whatever setContentView added, so no children means no
            // layout was inflated.
            ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
            assertTrue(info.name, content.getChildCount() > 0);
            // A screen that finishes in onCreate, for instance on a missing extra, fails here
            // under its own name.
            assertFalse(info.name, screen.isFinishing());
            opened++;
        }
        // Declaring or removing a screen in the manifest makes this fail until the number is
        // changed with it.
        assertEquals(19, opened);
    }
}
