package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.ui.tab.device.DeviceFragment_Local;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Live view and talk on the device tab, through the backend and the RTC signalling stand-ins.
 */
public class LiveViewTest extends AppTestCase {

    @Before
    public void setUpRtc() throws Exception {
        startRtc();
    }

    /**
     * The portrait panel; full screen swaps its visibility with the landscape one, and both are
     * looked up afresh from the device fragment on each call.
     */
    private static View panel(MainActivity main) {
        return tab(main, DeviceFragment_Local.class).findViewById(R.id.parent_surface_view);
    }

    private static View landPanel(MainActivity main) {
        return tab(main, DeviceFragment_Local.class).findViewById(R.id.parent_surface_view_land);
    }

    /** Logs in and waits for the list and for the video panel to be set up (a second after start). */
    private MainActivity ready(String mobile) {
        MainActivity main = logIn(mobile, "123456");
        // The list counts as loaded once its adapter holds at least one device; the cast assumes
        // the list uses a BaseQuickAdapter.
        waitFor("devices", () -> ((BaseQuickAdapter<?, ?>) list(main).getAdapter()).getData().size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /**
     * Play and stop are the same button; a single child in the surface container is the sign that
     * the video view was added.
     */
    private void play(MainActivity main) {
        panel(main).findViewById(R.id.iv_play).performClick();
        waitFor("video", () -> ((ViewGroup) panel(main).findViewById(R.id.surface_view)).getChildCount() == 1);
    }

    /**
     * An empty surface container means the video view was removed, which every stop path below
     * checks.
     */
    private static boolean stopped(MainActivity main) {
        return ((ViewGroup) panel(main).findViewById(R.id.surface_view)).getChildCount() == 0;
    }

    @Test
    public void playShowsTheSelectedDevicesVideoAndPlayAgainStops() {
        MainActivity main = ready("13800000001");
        // Laying the rows out shows the list's footer too, which asks for page 2.
        row(list(main), 4).findViewById(R.id.parent_item).performClick();
        // Row 4's device, not the first one, is what play must show, as the D1005 track id below
        // proves.
        waitForRows(main, 12);
        play(main);
        RongRTCVideoView video = (RongRTCVideoView) ((ViewGroup) panel(main).findViewById(R.id.surface_view)).getChildAt(0);
        // The video view's track is set some time after the view is added; its id ties the shown
        // stream to the selected device D1005.
        waitFor("device track", () -> video.getVideoTrack() != null && "devD1005_video".equals(video.getVideoTrack().id()));
        assertEquals(View.GONE, panel(main).findViewById(R.id.view_video_bg).getVisibility());
        assertEquals(View.VISIBLE, panel(main).findViewById(R.id.parent_icons).getVisibility());
        assertEquals("", text(panel(main), R.id.tv_status));
        // Two members while playing; the second click below must leave the room empty.
        assertEquals(2, rtc.members("1D1005").size());
        // The backend also records the room on the device's own row.
        assertEquals("D1005", backend.device("D1005").getString("room_number"));

        panel(main).findViewById(R.id.iv_play).performClick();
        waitFor("stopped", () -> stopped(main) && rtc.members("1D1005").isEmpty());
        assertEquals(View.VISIBLE, panel(main).findViewById(R.id.view_video_bg).getVisibility());

        // Logging out from the My tab while playing must tear playback down and empty the room as
        // well.
        play(main);
        click(main, R.id.rb_user);
        click(main, R.id.btn_logout);
        confirm();
        waitFor("stopped by logout", () -> stopped(main) && rtc.members("1D1005").isEmpty());
    }

    @Test
    public void playbackStopsWhenTheDeviceLeavesOrTheAppIsLeft() {
        MainActivity main = ready("13800000001");
        play(main);
        rtc.removeDevice("1D1001", "devD1001");
        waitFor("device left", () -> stopped(main));

        play(main);
        toBackground();
        waitFor("backgrounded", () -> stopped(main) && rtc.members("1D1001").isEmpty());
    }

    @Test
    public void aFailedJoinAndASilentDeviceAreReported() {
        // With camera_off set on D1001, play gets as far as the fetching status and no further, so
        // the 20 s idle below reaches the reconnect dialog.
        backend.device("D1001").put("camera_off", true);
        MainActivity main = ready("13800000001");
        panel(main).findViewById(R.id.iv_play).performClick();
        waitFor("fetching", () -> "正在获取视频数据...".equals(text(panel(main), R.id.tv_status)));
        // Advancing the main looper's clock by 20 s runs every delayed callback posted up to then,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("请重新连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("left", () -> rtc.members("1D1001").isEmpty());

        // An .invalid host name never resolves, so the next join fails at the connect step and the
        // app shows the failure toast; the device must still end up out of its room.
        cn.rongcloud.rtc.RongRTCEngine.setVOIPServerAddress("no-such-host.invalid:80");
        panel(main).findViewById(R.id.iv_play).performClick();
        waitForToast("创建聊天失败, 请稍后再试");
        waitFor("device told to stop", () -> rtc.members("1D1001").isEmpty());
    }

    @Test
    public void theOwnerTalksAndMutes() {
        MainActivity main = ready("13800000001");
        play(main);
        View talk = tab(main, DeviceFragment_Local.class).findViewById(R.id.iv_voice);
        assertEquals(View.VISIBLE, talk.getVisibility());
        talk.performClick();
        waitFor("talk", () -> rtc.talkTypeChanges().contains("13800000001:1:2"));
        talk.performClick();
        // The end of talking is matched with lastIndexOf against the first entry's index, so an
        // entry logged before talk started cannot satisfy it.
        waitFor("talk ends", () -> rtc.talkTypeChanges().lastIndexOf("13800000001:2:2") > rtc.talkTypeChanges().indexOf("13800000001:1:2"));

        // The volume button mutes and then unmutes the voice-call stream on the shadowed
        // AudioManager.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        panel(main).findViewById(R.id.iv_volume).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
        panel(main).findViewById(R.id.iv_volume).performClick();
        assertTrue(!audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void aMonitorTalksOnlyWithTheDispatchsPermission() {
        MainActivity main = ready("13800000002");
        play(main);
        assertEquals(View.VISIBLE, tab(main, DeviceFragment_Local.class).findViewById(R.id.iv_voice).getVisibility());
        panel(main).findViewById(R.id.iv_play).performClick();
        waitFor("stopped", () -> stopped(main));

        ((com.alibaba.fastjson.JSONArray) backend.state("dispatches")).getJSONObject(0).put("intercom_permissions", 40);
        View row = row(list(main), 0);
        row.findViewById(R.id.parent_item).performClick();
        play(main);
        idle();
        assertEquals(View.GONE, tab(main, DeviceFragment_Local.class).findViewById(R.id.iv_voice).getVisibility());
    }

    @Test
    public void fullScreenMovesTheVideoAndBackReturns() {
        MainActivity main = ready("13800000001");
        play(main);
        // Full screen hides the portrait panel, moves the single video view into the landscape
        // container and asks for sensor landscape.
        panel(main).findViewById(R.id.iv_full).performClick();
        assertEquals(View.GONE, panel(main).getVisibility());
        assertEquals(View.VISIBLE, landPanel(main).getVisibility());
        assertEquals(1, ((ViewGroup) landPanel(main).findViewById(R.id.surface_view_land)).getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());

        // Muting in landscape must carry over: after back, the portrait volume icon shows the
        // closed-volume image.
        landPanel(main).findViewById(R.id.iv_volume).performClick();

        // Back, sent as a key event to the activity, leaves full screen instead of closing it,
        // returning the video view and portrait orientation.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, panel(main).getVisibility());
        assertEquals(R.mipmap.ic_volume_close, shadowOf(panel(main).findViewById(R.id.iv_volume).getBackground()).getCreatedFromResId());
        assertEquals(1, ((ViewGroup) panel(main).findViewById(R.id.surface_view)).getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void sharingGoesThroughTheTargetApp() {
        // An installed package with this name lets the share step find the app; target 1 then
        // starts an activity in it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        MainActivity main = ready("13800000001");
        share(main, 1);
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        assertTrue(logged("分享完成WechatMoments"));
        // Target 2 gives an error line in the log instead.
        share(main, 2);
        assertTrue(logged("分享错误SinaWeibo"));
    }

    /**
     * Opens the share popup, clicks grid item target with its view built from the adapter, then
     * idles so the share result reaches the log.
     */
    private void share(MainActivity main, int target) {
        panel(main).findViewById(R.id.iv_share).performClick();
        GridView targets = (GridView) latestWindow().findViewById(R.id.grid_share);
        targets.performItemClick(targets.getAdapter().getView(target, null, targets), target, target);
        idle();
    }

    /**
     * True when any line under tag kyc starts with text; a prefix match lets the line carry more
     * after it.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kyc")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
