/*
 * Points the app at two loopback servers, then opens the launcher screen and follows each screen
 * it starts until one starts none. HttpUtils.BASE_URL and the RTC engine's VOIP address are
 * static, so they are set before the first screen opens and anything it sends goes to the local
 * servers. open takes each activity through setup and drains the main looper before the next
 * started intent is read. print then walks the final view tree depth-first, and the tree is drawn
 * into a PNG.
 */
package com.dalmevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rtc.RongRTCEngine;

import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.server.BackendServer;
import com.dalmevik.server.RtcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): the stand-in servers on loopback, then the app's launcher screen from
 * its manifest, following the screens it opens; prints the texts on the screen that shows and
 * saves it as target/start.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        RtcServer rtc = RtcServer.start();
        backend.setRtcServer(rtc);
        HttpUtils.BASE_URL = backend.baseUrl();
        RongRTCEngine.setVOIPServerAddress(rtc.address());
        System.out.println("backend " + backend.baseUrl() + ", RTC signalling " + rtc.address());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        // getNextStartedActivity consumes the current screen's recorded starts, and the next pass
        // asks the newly opened screen. A screen that starts two others therefore has only its
        // first followed. The loop ends on a screen that started nothing.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = open(next);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The size comes from the layout done in setup. A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The system property "start.png" overrides the path. FileOutputStream creates no parent
        // folders, so the folder must already exist.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        rtc.stop();
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. The launch intent does, and any intent a
        // screen starts without one fails here with a NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks posted to the main looper during setup, so activities started from them
        // are recorded before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // Skips a hidden or gone view together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins. An empty field with hint "Mobile" prints "(Mobile)", and a non-null empty
            // hint still prints "()".
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        // A TextView is not a ViewGroup, so each view is printed once, parent before children, in
        // child index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
