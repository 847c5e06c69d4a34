package com.dalmevik.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalmevik.app.app.Constants;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.server.BackendServer;
import com.prilaren.library.http.OkHttpUtils;
import com.dalmevik.server.RtcServer;

import android.Manifest;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.context.RongRTCContext;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app under Robolectric against the backend stand-in: opens screens as the app does, waits
 * for the network, and closes every screen afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer backend;
    protected RtcServer rtc;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        // Points the app's HTTP calls at this test's backend. It must be set before any screen
        // opens.
        HttpUtils.BASE_URL = backend.baseUrl();
        // Static flags outlive a test in the same JVM, so they are reset here.
        Constants.IS_IN_LOGIN_ACTIVITY = false;
        // Clearing the default bus gives each test a new one, so subscribers left by an earlier
        // test's screens get no events.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
    }

    /** The RTC signalling stand-in, joined to the backend, with the engine pointed at it. */
    protected void startRtc() throws Exception {
        rtc = RtcServer.start();
        backend.setRtcServer(rtc);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Drops any connection left from an earlier test before the engine is pointed at this
        // test's server.
        BinClient.getInstance().disconnect(false);
        // App.onCreate of an earlier test in this JVM set up the engine with that test's context.
        RongRTCContext.appContext = null;
        RongRTCEngine.init(RuntimeEnvironment.getApplication(), rtc.address());
    }

    /** Every screen on show stops, as when the user leaves the app. */
    protected void toBackground() {
        // Screens already destroyed are skipped. The others go through pause and then stop, in
        // lifecycle order.
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop();
            }
        }
        idle();
    }

    @After
    public void closeScreens() {
        // Requests still under way finish first; those that closing starts are cancelled, so no
        // response reaches a closed screen or the next test.
        waitForRequests();
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cancels the calls that destroying the screens started.
        OkHttpUtils.getInstance().getmOkHttpClient().dispatcher().cancelAll();
        // Only when startRtc ran in this test.
        if (rtc != null) {
            RongRTCEngine.getInstance().leaveChannel();
            // The leave's answer (or its timeout) disconnects the engine; coming in the next test,
            // it would cut that test's connection.
            waitFor("leave", () -> !BinClient.getInstance().isConnected());
            rtc.stop();
        }
        // Stopped last, once nothing on the app's side can still call it.
        backend.stop();
    }

    /** Opens the activity that intent names, as the system would; screens that have finished are
     * destroyed first. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // A screen that called finish would be destroyed by the system before the next one shows.
        // Leaving it alive would let it keep handling events.
        for (ActivityController<?> finished : controllers) {
            if (finished.get().isFinishing() && !finished.get().isDestroyed()) {
                finished.pause().stop().destroy();
            }
        }
        // setup takes the activity through create, start and resume; idle then runs what it posted
        // meanwhile.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The screen comes back to the front, as after the one above it closes. */
    protected void resume(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // The screen is paused first so that onResume runs again, as it does when the
                // screen above it closes.
                controller.pause().resume();
            }
        }
        idle();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /** Opens the screen that from started last; it must be of type. */
    protected <T extends Activity> T openNext(Activity from, Class<T> type) {
        // Taking the next started intent removes it, so each started screen can be opened only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        // On a mismatch, the message names the component that was actually started.
        assertTrue("started " + next.getComponent(), type.getName().equals(next.getComponent().getClassName()));
        return open(type, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, or fails after twenty seconds (or millis). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        waitFor(what, condition, 20000);
    }

    /**
     * Each round runs the main looper and then checks the condition. The condition is checked
     * before the deadline, so one that holds at the last round still passes. The 10 ms sleep lets
     * background threads such as network calls progress.
     */
    protected static void waitFor(String what, Callable<Boolean> condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no request is under way, then delivers what their callbacks posted. */
    protected static void waitForRequests() {
        final okhttp3.Dispatcher requests = OkHttpUtils.getInstance().getmOkHttpClient().dispatcher();
        waitFor("requests", () -> requests.runningCallsCount() == 0);
        // Runs the callbacks that the last finished call posted to the main thread.
        idle();
    }

    protected static void waitForToast(final String text) {
        // String.valueOf turns "no toast yet" into "null", so the comparison does not throw.
        waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The view of the tab (a fragment of the home screen) of type tab. */
    protected static View tab(MainActivity main, Class<?> tab) {
        // The first fragment of that type wins.
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The device tab's list of devices. */
    protected static android.support.v7.widget.RecyclerView list(MainActivity main) {
        return (android.support.v7.widget.RecyclerView) tab(main, com.dalmevik.app.ui.tab.device.DeviceFragment_Local.class).findViewById(R.id.recyclerView);
    }

    /** Waits until the device tab holds that many devices. */
    protected static void waitForRows(MainActivity main, int rows) {
        waitFor(rows + " rows", () -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list(main).getAdapter()).getData().size() == rows);
    }

    /** The row at position of a list, laid out as on screen. */
    protected static View row(android.support.v7.widget.RecyclerView list, int position) {
        // A 1080 by 20000 pixel layout binds rows far down the list. Binding the last row can make
        // the list load its next page, which DeviceTest relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    /** Text of the view id inside view. */
    protected static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the result that child set to the screen that started it. */
    protected static void returnResult(Activity parent, Intent started, Activity child) {
        // The code and intent are whatever child passed to setResult.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The window shown last (a popup or dialog), as its root view. */
    @SuppressWarnings("unchecked")
    protected static View latestWindow() {
        try {
            // Reflection reaches the hidden window registry; the last view in its list is the
            // window added most recently.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            List<View> views = (List<View>) global.getMethod("getWindowViews").invoke(instance);
            // With no window shown, this throws and is reported as an assertion error.
            return views.get(views.size() - 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle();
    }

    /** Starts the app logged out and logs in on its login screen; returns the home screen once
     * the tabs have loaded. */
    protected MainActivity logIn(String mobile, String password) {
        // Opening the home screen while logged out makes it start the login screen.
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // The login screen finishing marks a successful login. Waiting for requests afterwards
        // lets the tabs load.
        waitFor("login", login::isFinishing);
        waitForRequests();
        return main;
    }
}
