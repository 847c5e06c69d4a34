/*
 * Exercises the device tab for the owner, monitor and user roles against the test backend. Each
 * test logs in through AppTestCase, waits for the list to fill and reads rows laid out by row().
 * The list loads ten rows at first and more once row ten is laid out. Tests change backend state
 * before login, or check it after an action, to follow matching, unmatching, dispatching and
 * binding through to the server. Screens started for a result get their result handed back by hand
 * with returnResult or receiveResult.
 */
package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.IndexEntity;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.ui.tab.device.DeviceFragment_Local;
import com.dalmevik.app.ui.tab.device.DispatchActivity;
import com.dalmevik.app.ui.tab.device.ScanActivity;
import com.dalmevik.app.ui.tab.user.AddPersonActivity;
import com.dalmevik.app.ui.tab.user.MatchPersonActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

public class DeviceTest extends AppTestCase {

    private View devices(MainActivity main) {
        return tab(main, DeviceFragment_Local.class);
    }

    @Test
    public void theOwnerPagesThroughAllDevices() {
        MainActivity main = logIn("13800000001", "123456");
        // The first page holds 10 of the owner's 12 devices.
        waitForRows(main, 10);
        assertEquals("设备所有者", text(devices(main), R.id.tv_title));
        assertEquals("我的设备(12台)", text(devices(main), R.id.tv_device_counts));
        View first = row(list(main), 0);
        assertEquals("ID:仓库1号", text(first, R.id.tv_device_name));
        assertEquals("张师傅", text(first, R.id.tv_name));
        // The first row starts expanded, showing its device details.
        assertEquals(View.VISIBLE, first.findViewById(R.id.parent_device_info).getVisibility());
        assertEquals("01:00", text(first, R.id.tv_online_time));
        IndexEntity loaded = (IndexEntity) ((BaseQuickAdapter<?, ?>) list(main).getAdapter()).getItem(0);
        // Moving the row's time three minutes back turns 01:00 into 01:03 once the looper runs
        // five more seconds, so the displayed time is recomputed from the entity on a schedule.
        loaded.setTimes(new Date(System.currentTimeMillis() - 3 * 60000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("01:03", text(row(list(main), 0), R.id.tv_online_time));
        assertEquals("ID:D1003", text(row(list(main), 2), R.id.tv_device_name));
        assertEquals("未匹配", text(row(list(main), 1), R.id.tv_name));

        // Laying out row ten reaches the end of the loaded rows and makes the list ask for the
        // next page.
        row(list(main), 10);
        waitForRows(main, 12);
        assertEquals(12, list(main).getAdapter().getItemCount());

        // Expanding row 1 collapses row 0, so at most one row is open at a time.
        row(list(main), 1).findViewById(R.id.parent_item).performClick();
        assertEquals(View.VISIBLE, row(list(main), 1).findViewById(R.id.parent_device_info).getVisibility());
        assertEquals(View.GONE, row(list(main), 0).findViewById(R.id.parent_device_info).getVisibility());
    }

    @Test
    public void aMonitorSeesOnlyItsCurrentDispatchesAndSwitchesRole() {
        // Backend state is changed before login: ten copies of the first dispatch get ids 903 to
        // 9012 and equipment numbers D1003 to D1012 (1000 + 3 formatted as D%04d gives D1003).
        JSONArray dispatches = (JSONArray) backend.state("dispatches");
        for (int i = 3; i <= 12; i++) {
            JSONObject dispatch = (JSONObject) dispatches.getJSONObject(0).clone();
            dispatch.put("id", "90" + i);
            dispatch.put("equipment_number", String.format("D%04d", 1000 + i));
            dispatches.add(dispatch);
        }
        MainActivity main = logIn("13800000002", "123456");
        waitForRows(main, 10);
        assertEquals("设备查看者", text(devices(main), R.id.tv_title));
        // The header reports 11 devices while only ten rows load, so paging applies to the monitor
        // too.
        assertEquals("我的设备(11台)", text(devices(main), R.id.tv_device_counts));
        assertEquals("ID:仓库1号", text(row(list(main), 0), R.id.tv_device_name));
        // The role switch is pressed only once UserManage holds the user.
        waitFor("user info", () -> UserManage.getUser() != null);

        // Pressing parent_right and confirming switches the role; it is stored as 30 both locally
        // and on the backend, and the list empties.
        devices(main).findViewById(R.id.parent_right).performClick();
        confirm();
        waitFor("user role", () -> "设备使用者".equals(text(devices(main), R.id.tv_title)));
        assertEquals(Integer.valueOf(30), UserManage.getMemberType());
        assertEquals(30, backend.member("13800000002").getIntValue("member_type"));
        waitForRows(main, 0);

        // The second switch goes back to the monitor role and reloads the first page of ten.
        devices(main).findViewById(R.id.parent_right).performClick();
        confirm();
        waitFor("monitor role", () -> "设备查看者".equals(text(devices(main), R.id.tv_title)));
        waitForRows(main, 10);
    }

    @Test
    public void theMapShowsTheTappedRowsDevice() {
        // Location and storage permissions are granted before the tap, so the map intent is
        // expected to start straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = logIn("13800000001", "123456");
        waitForRows(main, 10);
        row(list(main), 1).findViewById(R.id.iv_map).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Row 1's coordinates appear to six decimals, with its label percent-encoded in the q
        // part.
        assertEquals("geo:31.240000,121.480000?q=31.240000,121.480000(%E8%AE%BE%E5%A4%87%E4%BB%93%E5%BA%932%E5%8F%B7)", map.getData().toString());
    }

    @Test
    public void theOwnerMatchesAddsAndUnmatchesPerformers() {
        MainActivity main = logIn("13800000001", "123456");
        waitForRows(main, 10);
        // Tapping row 1's name starts MatchPersonActivity for a result; the intent is kept so that
        // result can be handed back to main later.
        row(list(main), 1).findViewById(R.id.tv_name).performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        MatchPersonActivity match = openNext(main, MatchPersonActivity.class);
        RecyclerView people = (RecyclerView) match.findViewById(R.id.recyclerView);
        waitFor("performers", () -> people.getAdapter().getItemCount() == 2);
        assertEquals("鼎好物流", text(match.getWindow().getDecorView(), R.id.tv_company));

        click(match, R.id.btn_add);
        AddPersonActivity add = openNext(match, AddPersonActivity.class);
        type(add, R.id.et_mobile, "13800000002");
        // Moving focus from the mobile field to the post field triggers the name lookup that fills
        // et_name.
        add.findViewById(R.id.et_mobile).requestFocus();
        add.findViewById(R.id.et_post).requestFocus();
        waitFor("name lookup", () -> "李监控".equals(text(add.getWindow().getDecorView(), R.id.et_name)));
        type(add, R.id.et_post, "主管");
        click(add, R.id.btn_save);
        waitFor("added", add::isFinishing);
        // AddPersonActivity's result code goes back to the match screen with no data, which then
        // reloads to three performers.
        shadowOf(match).receiveResult(new Intent(match, AddPersonActivity.class), shadowOf(add).getResultCode(), null);
        waitFor("new performer", () -> people.getAdapter().getItemCount() == 3);

        // Tapping the new performer matches them and finishes the match screen; its result goes
        // back to main, where the row then shows the name.
        row(people, 2).findViewById(R.id.parent).performClick();
        waitFor("matched", match::isFinishing);
        returnResult(main, started, match);
        waitFor("match shown", () -> "李监控".equals(text(row(list(main), 1), R.id.tv_name)));

        // Tapping the name of a matched row offers to unmatch, and confirming clears the row's
        // use_id on the backend.
        row(list(main), 1).findViewById(R.id.tv_name).performClick();
        confirm();
        waitForToast("解除匹配成功");
        waitFor("unmatched", () -> "未匹配".equals(text(row(list(main), 1), R.id.tv_name)));
        assertTrue(backend.device("D1002").getString("use_id") == null);
    }

    @Test
    public void aDispatchedDeviceReachesTheMonitor() {
        MainActivity main = logIn("13800000001", "123456");
        waitForRows(main, 10);
        // The first press of btn_fenpai turns on selection checkboxes; the second press opens the
        // dispatch screen with the checked rows.
        click(main, R.id.btn_fenpai);
        row(list(main), 4).findViewById(R.id.cbx).performClick();
        row(list(main), 5).findViewById(R.id.cbx).performClick();
        // Loading the second page must keep rows 4 and 5 checked.
        row(list(main), 10);
        waitForRows(main, 12);
        assertTrue(((android.widget.CheckBox) row(list(main), 4).findViewById(R.id.cbx)).isChecked());
        click(main, R.id.btn_fenpai);
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        DispatchActivity dispatch = openNext(main, DispatchActivity.class);
        // Exactly the two checked devices are handed to the dispatch screen.
        assertEquals(2, ((RecyclerView) dispatch.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        type(dispatch, R.id.et_mobile, "13800000002");
        click(dispatch, R.id.cbx_intercom);
        click(dispatch, R.id.btn_ok);
        waitFor("dispatched", dispatch::isFinishing);
        returnResult(main, started, dispatch);
        // After the result comes back, the list reloads its first page, the button text returns to
        // 分派 and the checkboxes are hidden.
        waitForRows(main, 10);
        assertEquals("分派", ((android.widget.Button) main.findViewById(R.id.btn_fenpai)).getText().toString());
        assertEquals(View.GONE, row(list(main), 4).findViewById(R.id.cbx).getVisibility());

        // Logout is done in code rather than through the UI; logIn then opens a fresh MainActivity
        // for the monitor.
        UserManage.logout();
        MainActivity monitor = logIn("13800000002", "123456");
        // The monitor now sees three rows, so the two dispatched devices have reached it.
        waitForRows(monitor, 3);
    }

    @Test
    public void aUserBindsADeviceByScanningIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        MainActivity main = logIn("13800000003", "123456");
        // For this user all 12 rows arrive without laying out row ten.
        waitForRows(main, 12);
        assertEquals("未匹配", text(row(list(main), 2), R.id.tv_name));
        // Tapping an unmatched row's name opens the scanner instead of the match screen.
        row(list(main), 2).findViewById(R.id.tv_name).performClick();
        ScanActivity scan = openNext(main, ScanActivity.class);
        type(scan, R.id.et_reason, "盘点");
        CaptureFragment camera = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_scan);
        // handleDecode is fed the scanned text directly, so no camera frame is needed.
        camera.handleDecode("D1003");
        waitFor("bound", scan::isFinishing);
        waitFor("bound row", () -> "张师傅".equals(text(row(list(main), 2), R.id.tv_name)));
        JSONObject device = backend.device("D1003");
        // The backend now records use_id 3 for the scanned device, and the row shows the bound
        // name.
        assertEquals("3", device.getString("use_id"));
    }
}
