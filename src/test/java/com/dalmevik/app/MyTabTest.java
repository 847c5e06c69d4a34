package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.ui.tab.goods.GoodsFragment;
import com.dalmevik.app.ui.tab.setting.AboutUsActivity;
import com.dalmevik.app.ui.tab.user.AddPersonActivity;
import com.dalmevik.app.ui.tab.user.AuthorityManagementActivity;
import com.dalmevik.app.ui.tab.user.CustomerServiceActivity;
import com.dalmevik.app.ui.tab.user.HtmlActivity;
import com.dalmevik.app.ui.tab.user.MessageActivity;
import com.dalmevik.app.ui.tab.user.PersonListActivity;
import com.dalmevik.app.ui.tab.user.QuestionsActivity;
import com.dalmevik.app.ui.tab.user.UserFragment;
import com.dalmevik.app.ui.tab.user.UserLogsActivity;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyTabTest extends AppTestCase {

    /**
     * For a BaseQuickAdapter the item count can include extra views such as a footer, so the data
     * list size is used; other adapters fall back to getItemCount.
     */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) adapter).getData().size() : adapter.getItemCount();
    }

    private static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** Logs the owner in and opens a screen from the My tab. */
    private <T extends android.app.Activity> T fromMyTab(int row, Class<T> screen) {
        MainActivity main = logIn("13800000001", "123456");
        click(main, R.id.rb_user);
        tab(main, UserFragment.class).findViewById(row).performClick();
        return openNext(main, screen);
    }

    @Test
    public void messagesAreListedAndLeaveTheBadge() {
        MainActivity main = logIn("13800000001", "123456");
        // The badge sits beside the radio group in the same parent, so it is looked up from there
        // rather than from a tab fragment.
        View homeBadge = ((View) main.findViewById(R.id.radio_group).getParent()).findViewById(R.id.bv);
        waitFor("badge", () -> "2".equals(text(homeBadge, R.id.bv)));
        click(main, R.id.rb_user);
        tab(main, UserFragment.class).findViewById(R.id.iv_message).performClick();
        MessageActivity messages = openNext(main, MessageActivity.class);
        waitFor("messages", () -> rows(list(messages)) == 2);
        View first = row(list(messages), 0);
        assertEquals("设备分派", text(first, R.id.tv_title));
        assertEquals("2026-12-02 09:00", text(first, R.id.tv_time));
        // Once main is resumed after the messages were listed, the badge must be hidden.
        resume(main);
        waitFor("badge cleared", () -> homeBadge.getVisibility() == View.GONE);
    }

    @Test
    public void faqPagesThroughAllQuestions() {
        QuestionsActivity questions = fromMyTab(R.id.parent_question, QuestionsActivity.class);
        waitFor("first page", () -> rows(list(questions)) == 10);
        assertEquals("请检查设备电源和网络后重启设备。", text(row(list(questions), 0), R.id.tv_answer));
        // Laying out row 10, just past the ten first-page rows, reaches the list's end and asks
        // for the next page; 12 means two more arrived.
        row(list(questions), 10);
        waitFor("second page", () -> rows(list(questions)) == 12);
    }

    @Test
    public void performersAreAddedAndDeleted() {
        PersonListActivity people = fromMyTab(R.id.parent_person_list, PersonListActivity.class);
        waitFor("performers", () -> rows(list(people)) == 2);
        assertEquals("鼎好物流", text(people.getWindow().getDecorView(), R.id.tv_company));

        click(people, R.id.btn_add);
        // peek leaves the started intent queued; it is kept so the add screen's result can be
        // handed back to the list below.
        Intent started = shadowOf(people).peekNextStartedActivityForResult().intent;
        AddPersonActivity add = openNext(people, AddPersonActivity.class);
        assertEquals("鼎好物流", text(add.getWindow().getDecorView(), R.id.tv_company));
        type(add, R.id.et_mobile, "13700000007");
        type(add, R.id.et_name, "孙师傅");
        type(add, R.id.et_post, "仓管员");
        click(add, R.id.btn_save);
        // Save finishes the add screen once the backend accepts it; only then is its result
        // returned to the list.
        waitFor("added", add::isFinishing);
        returnResult(people, started, add);
        waitFor("new performer", () -> rows(list(people)) == 3);
        assertEquals("孙师傅", text(row(list(people), 2), R.id.tv_name));

        // Child 2 of the row is the swipe menu; its first child is the delete item, which the
        // dialog then confirms.
        SwipeMenuView menu = (SwipeMenuView) ((ViewGroup) row(list(people), 1)).getChildAt(2);
        menu.getChildAt(0).performClick();
        confirm();
        waitFor("deleted", () -> rows(list(people)) == 2);
        // Deleting row 1 moves the new performer from position 2 to 1.
        assertEquals("孙师傅", text(row(list(people), 1), R.id.tv_name));
    }

    @Test
    public void dispatchesAreGroupedByDeviceAndCancelled() {
        AuthorityManagementActivity authority = fromMyTab(R.id.parent_authority, AuthorityManagementActivity.class);
        // Four rows for the owner: row 0 carries a device name, and rows 1 and 3 a monitor name
        // and a status, row 3 already expired.
        waitFor("dispatches", () -> rows(list(authority)) == 4);
        assertEquals("ID:仓库1号", text(row(list(authority), 0), R.id.tv_device_name));
        assertEquals("李监控", text(row(list(authority), 1), R.id.tv_name));
        assertEquals("已过期", text(row(list(authority), 3), R.id.tv_status));

        row(list(authority), 2).findViewById(R.id.parent_top).performClick();
        // Clicking the top part of row 2 drops one row at once, so the count is checked without
        // waiting.
        assertEquals(3, rows(list(authority)));

        row(list(authority), 1).findViewById(R.id.tv_status).performClick();
        confirm();
        waitForToast("取消分派成功");
        waitFor("cancelled", () -> "已取消分派".equals(text(row(list(authority), 1), R.id.tv_status)));
        // The cancel dialog is kept to show below that clicking the cancelled row 1 or the expired
        // row 3 opens no new dialog.
        android.app.AlertDialog cancelDialog = ShadowAlertDialog.getLatestAlertDialog();
        row(list(authority), 1).findViewById(R.id.tv_status).performClick();
        row(list(authority), 3).findViewById(R.id.tv_status).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == cancelDialog);
    }

    @Test
    public void usageLogsAreFilteredAndReset() {
        JSONArray tasks = (JSONArray) backend.state("tasks");
        // A clone of the first task moved to D1005 with November times gives two logs, of which
        // the device filter keeps one.
        JSONObject other = (JSONObject) tasks.getJSONObject(0).clone();
        other.put("id", "702");
        other.put("equipment_number", "D1005");
        other.put("start_time", "2026-11-01 08:00");
        other.put("end_time", "2026-11-01 18:00");
        tasks.add(other);
        UserLogsActivity logs = fromMyTab(R.id.parent_use_history, UserLogsActivity.class);
        waitFor("logs", () -> rows(list(logs)) == 2);
        waitForRequests();

        click(logs, R.id.tv_select);
        View filter = latestWindow();
        filter.findViewById(R.id.parent_device).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 4 of the device picker is D1005, as the next assertion checks.
        picker.clickOnItem(4);
        assertEquals("D1005", text(filter, R.id.tv_device));
        filter.findViewById(R.id.parent_end_time).performClick();
        // Confirming the date dialog unchanged sets an end time; its value depends on the clock,
        // so only its format is checked and it is reused below.
        confirm();
        String end = text(filter, R.id.tv_end_time);
        assertTrue(end, end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        filter.findViewById(R.id.btn_ok).performClick();
        waitFor("filtered", () -> rows(list(logs)) == 1);
        assertEquals("仓库5号", text(row(list(logs), 0), R.id.tv_device));
        assertEquals("设备D1005", text(logs.getWindow().getDecorView(), R.id.tv_filter_device));
        // Only an end time was set, so the start side of the range label shows ~.
        assertEquals("~ 至 " + end, text(logs.getWindow().getDecorView(), R.id.tv_filter_time));
        // Reopened, the filter shows its device, also after an OK that kept it.
        click(logs, R.id.tv_select);
        latestWindow().findViewById(R.id.btn_ok).performClick();
        click(logs, R.id.tv_select);
        assertEquals("D1005", text(latestWindow(), R.id.tv_device));
        latestWindow().findViewById(R.id.btn_ok).performClick();
        waitForRequests();

        // Reset clears both filters, brings both logs back and hides the device label; an OK on
        // the untouched filter afterwards must not show it again.
        click(logs, R.id.tv_reset);
        waitFor("reset", () -> rows(list(logs)) == 2);
        assertEquals(View.GONE, logs.findViewById(R.id.tv_filter_device).getVisibility());
        click(logs, R.id.tv_select);
        latestWindow().findViewById(R.id.btn_ok).performClick();
        assertEquals(View.GONE, logs.findViewById(R.id.tv_filter_device).getVisibility());
    }

    @Test
    public void anAfterSaleRequestIsStored() {
        CustomerServiceActivity service = fromMyTab(R.id.parent_customer_service, CustomerServiceActivity.class);
        click(service, R.id.btn_apply);
        waitForToast("请选择理由");

        // The click is repeated inside the wait until a popup with an OK button shows up.
        waitFor("reasons", () -> {
            click(service, R.id.parent_reason);
            return latestWindow().findViewById(R.id.btn_ok) != null;
        });
        View reasons = latestWindow();
        row((RecyclerView) reasons.findViewById(R.id.recyclerView), 1).performClick();
        reasons.findViewById(R.id.btn_ok).performClick();
        assertEquals("视频画面异常", text(service.getWindow().getDecorView(), R.id.tv_reason));
        waitFor("devices", () -> {
            click(service, R.id.parent_id);
            return "申请设备".equals(text(latestWindow(), R.id.tv_title));
        });
        View devices = latestWindow();
        row((RecyclerView) devices.findViewById(R.id.recyclerView), 2).performClick();
        devices.findViewById(R.id.btn_ok).performClick();
        assertEquals("D1003", text(service.getWindow().getDecorView(), R.id.tv_device));
        // Picking row 4 and then closing the popup with an outside touch, without OK, must keep
        // D1003.
        click(service, R.id.parent_id);
        row((RecyclerView) latestWindow().findViewById(R.id.recyclerView), 4).performClick();
        latestWindow().onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertEquals("D1003", text(service.getWindow().getDecorView(), R.id.tv_device));
        type(service, R.id.et_content, "画面发绿");
        click(service, R.id.btn_apply);
        // Success shows a dialog whose confirm finishes the screen; the request is then read back
        // from the backend's services list.
        waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您的售后申请已提交成功，请等待客服与您联系。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirm();
        assertTrue(service.isFinishing());
        JSONObject stored = ((JSONArray) backend.state("services")).getJSONObject(0);
        assertEquals("D1003", stored.getString("equipment_number"));
        assertEquals("2", stored.getString("ids"));
        assertEquals("画面发绿", stored.getString("reason"));
    }

    @Test
    public void pagesAndTheGoodsTabShowTheBackendContent() {
        // No login is done, so opening main leads to the login screen, whose agreement link opens
        // the HTML screen.
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        click(login, R.id.tv_service_url);
        HtmlActivity agreement = openNext(login, HtmlActivity.class);
        assertEquals("服务协议", text(agreement.getWindow().getDecorView(), R.id.tv_title));
        WebView page = (WebView) agreement.findViewById(R.id.web_view);
        // Content goes in through loadDataWithBaseURL, so the shadow's last such call is polled
        // until it holds the expected text.
        waitFor("agreement", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("使用本服务即表示同意本协议"));

        // The goods tab is part of main and loads its poster page the same way.
        WebView goods = (WebView) tab(main, GoodsFragment.class).findViewById(R.id.web_view);
        waitFor("poster", () -> shadowOf(goods).getLastLoadDataWithBaseURL() != null
                && shadowOf(goods).getLastLoadDataWithBaseURL().data.contains("海报"));
    }

    @Test
    public void aboutUsShowsTheVersion() {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_title));
    }
}
