/*
 * Shows the user's usage log as a pull-to-refresh list that can be filtered by device and by a
 * time range. Each load sends two requests: the log page for the current filters (flag 0) and the
 * device list (flag 1). onHttpSuccess tells the responses apart by that flag. The device list
 * feeds the filter popup. The popup's onOk callback stores the chosen device and times in fields,
 * updates the two filter labels and reloads. Reset clears those fields and reloads.
 */
package com.dalmevik.app.ui.tab.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.UserLogsAdapter;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.BasePageEntity;
import com.dalmevik.app.entity.BasePageLimitEntity;
import com.dalmevik.app.entity.EquipmentEntity;
import com.dalmevik.app.entity.UserLogEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.dalmevik.app.view.SelectUsedListWindow;

import java.util.List;

public class UserLogsActivity extends BaseActivity {

    @BindView(R.id.tv_select)
    TextView tvSelect;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.tv_filter_device)
    TextView tvFilterDevice;
    @BindView(R.id.tv_filter_time)
    TextView tvFilterTime;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Filled only by the flag 1 response and handed to the filter popup, so it stays null until
     * the first device list arrives.
     */
    private List<EquipmentEntity> deviceList;

    private EquipmentEntity selectDevice;

    /**
     * Position of the chosen device in deviceList, passed back into the popup; -1 means no device
     * is chosen.
     */
    private int selectDeviceIndex = -1;
    /**
     * A null start or end time means that side of the range is open; both are sent as they are to
     * the log request.
     */
    private String selectStartTime;
    private String selectEndTime;
    private UserLogsAdapter userLogsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_logs;
    }

    @Override
    protected void initView() {
        setTitleBar("使用记录");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pulling to refresh goes back to the first page before reloading, so the list restarts
        // from the top.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = Constants.PAGE_START;
                loadData();
            }
        });
        // The adapter starts with no data and shows the empty-state layout until the flag 0
        // response supplies rows.
        userLogsAdapter = new UserLogsAdapter(null);
        userLogsAdapter.setEmptyView(R.layout.basefragment_state_empty, recyclerView);
        recyclerView.setAdapter(userLogsAdapter);
        loadData();
    }

    public void loadData() {
        // With no device chosen the device number is sent as null, which leaves the log request
        // unfiltered by device.
        callHttp(HttpUtils.userLogList(selectDevice == null ? null : selectDevice.getEquipment_number(),
                selectStartTime,
                selectEndTime,
                page), 0, true);
        // The device list is requested again on every load, so the popup sees the latest devices
        // after a refresh or a filter change.
        callHttp(HttpUtils.deviceList(), 1, false);
    }

    @OnClick({R.id.tv_select, R.id.tv_reset})
    public void onClick(View v) {

        switch (v.getId()) {
            // Returns every filter field to its unset value (device null, index -1, times null)
            // and hides both filter labels, so the next load is unfiltered.
            case R.id.tv_reset:
                selectDevice = null;
                selectDeviceIndex = -1;
                selectStartTime = null;
                selectEndTime = null;
                tvFilterDevice.setVisibility(View.GONE);
                tvFilterTime.setVisibility(View.GONE);
                loadData();
                break;
            case R.id.tv_select:
                // The label and arrow are highlighted while the popup is up; the dismiss listener
                // below puts back the normal colour and down arrow.
                tvSelect.setTextColor(getResources().getColor(R.color.app_color));
                ivArrow.setBackgroundResource(R.mipmap.ic_arrow_up_blue);
                SelectUsedListWindow selectUsedListWindow = new SelectUsedListWindow(this, v, deviceList, selectDeviceIndex, new SelectUsedListWindow.FilterListener() {
                    @Override
                    public void onOk(EquipmentEntity device, int position, String startTime, String endTime) {
                        selectDevice = device;
                        selectDeviceIndex = position;
                        selectStartTime = startTime;
                        selectEndTime = endTime;
                        // The device label is shown only while a device is chosen.
                        if (selectDevice != null) {
                            tvFilterDevice.setVisibility(View.VISIBLE);
                            tvFilterDevice.setText("设备" + selectDevice.getEquipment_number());
                        } else {
                            tvFilterDevice.setVisibility(View.GONE);
                        }

                        // An open side of the range is shown as "~"; for example, start "S" with
                        // no end gives "S 至 ~".
                        String timeValue = "";
                        timeValue += selectStartTime != null ? selectStartTime : "~";
                        timeValue += " 至 ";
                        timeValue += selectEndTime != null ? selectEndTime : "~";

                        tvFilterTime.setText(timeValue);
                        // The time label stays hidden only when both ends are null, even though
                        // its text has already been set.
                        if (selectStartTime != null || selectEndTime != null) {
                            tvFilterTime.setVisibility(View.VISIBLE);
                        } else {
                            tvFilterTime.setVisibility(View.GONE);
                        }
                        loadData();
                    }
                });
                selectUsedListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        tvSelect.setTextColor(getResources().getColor(R.color.text_black));
                        ivArrow.setBackgroundResource(R.mipmap.ic_arrow_down_white);
                    }
                });
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        // Any response ends the refresh spinner, whichever request it answers.
        swipeRefreshLayout.setRefreshing(false);
        switch (flag) {
            case 0:
                // Log responses are wrapped twice: the outer entity's data is a page object, and
                // that page's own data is the row list.
                BaseEntity<BasePageLimitEntity<UserLogEntity>> userLogPageData =
                        JSON.parseObject(response, new TypeReference<BaseEntity<BasePageLimitEntity<UserLogEntity>>>() {
                        });
                if (userLogPageData != null) {
                    // setNewData replaces the adapter's rows rather than appending them, so only
                    // the page just loaded is shown.
                    userLogsAdapter.setNewData(userLogPageData.getData().getData());
                }
                break;
            case 1:
                BasePageEntity<EquipmentEntity> basePageEntity =
                        JSON.parseObject(response, new TypeReference<BasePageEntity<EquipmentEntity>>() {
                        });
                if (basePageEntity != null) {
                    // The device response is a page entity whose data is the device list itself,
                    // with no outer wrapper.
                    deviceList = basePageEntity.getData();
                }
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {
        // The base class handles the failure first; the spinner is then stopped so a failed
        // refresh does not keep spinning.
        super.onHttpFailure(flag, code, message);
        swipeRefreshLayout.setRefreshing(false);
    }
}
