/*
 * Shows the chosen devices and loads the owner's performers for a picker. The user then sets a
 * mobile, a start and end time and the intercom flag. On OK the screen checks the phone format and
 * the time order, then sends one dispatch request per device in sequence. Each success advances
 * the dispatched index and only then sends the next, so the requests run one after another. The
 * performer reply (flag 0) and the dispatch replies (flag 1) arrive through the same onHttpSuccess
 * and are told apart by the flag given to callHttp.
 */
package com.dalmevik.app.ui.tab.device;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.DeviceAdapter;
import com.dalmevik.app.entity.BasePageEntity;
import com.dalmevik.app.entity.EquipmentEntity;
import com.dalmevik.app.entity.PersonEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.utils.TimeUtil;

import org.feezu.liuli.timeselector.TimeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 分派: gives the devices of the String[] extra deviceIds to one mobile for a time span, with or
 * without intercom, one request per device; RESULT_OK once all are dispatched.
 */
public class DispatchActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.cbx_intercom)
    CheckBox cbxIntercom;

    /**
     * deviceIds comes from the intent as given. dispatched is the index of the next device to
     * send, which is also the count of devices already done.
     */
    private String[] deviceIds;
    /**
     * users stays null until the flag 0 reply arrives, which is why the person picker checks for
     * null.
     */
    private List<PersonEntity> users;
    private int dispatched;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dispatch;
    }

    @Override
    protected void initView() {
        setTitleBar("分派");
        deviceIds = getIntent().getStringArrayExtra("deviceIds");
        List<EquipmentEntity> devices = new ArrayList<>();
        // Each device row is built from its id alone; no further details are fetched for it.
        for (String id : deviceIds) {
            devices.add(new EquipmentEntity(id));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DeviceAdapter(devices));
        // By default start is today and end is one day later, both in TYPE_2, the same format the
        // picker bounds use.
        tvStartTime.setText(TimeUtil.getTodayDate(TimeUtil.TYPE_2));
        tvEndTime.setText(TimeUtil.getDay(1, TimeUtil.TYPE_2));
        // Flag 0 loads the performers. Until its reply arrives, tapping the person field only
        // shows the 暂无人员 toast.
        callHttp(HttpUtils.userList(), 0, false);
    }

    @OnClick({R.id.tv_person, R.id.parent_start_time, R.id.parent_end_time, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_person:
                if (users == null || users.isEmpty()) {
                    ToastUtils.showShortToast("暂无人员");
                    return;
                }
                String[] names = new String[users.size()];
                for (int i = 0; i < names.length; i++) {
                    PersonEntity user = users.get(i);
                    // The label is "realname mobile", or the mobile alone when the name is empty.
                    // Only the mobile is copied into the field, so the phone check on OK still
                    // applies to it.
                    names[i] = (StringUtil.isEmpty(user.getRealname()) ? "" : user.getRealname() + " ") + user.getMobile();
                }
                DialogUtil.showDialog(this, "选择人员", names, -1, new DialogCallback() {
                    @Override
                    public void onItemClick(int position, Object content) {
                        etMobile.setText(users.get(position).getMobile());
                    }
                });
                break;
            case R.id.parent_start_time:
                // Start can be picked from today up to one year ahead.
                pickTime(tvStartTime, TimeUtil.getTodayDate(TimeUtil.TYPE_2), TimeUtil.getYear(1, TimeUtil.TYPE_2));
                break;
            case R.id.parent_end_time:
                // The earliest end offered is the start text as it is now. A start changed later
                // is not re-checked here; the comparison on OK catches an end that is not after
                // the start.
                pickTime(tvEndTime, tvStartTime.getText().toString(), TimeUtil.getYear(1, TimeUtil.TYPE_2));
                break;
            case R.id.btn_ok:
                if (!StringUtil.checkPhone(etMobile.getText().toString())) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                } else if (tvEndTime.getText().toString().compareTo(tvStartTime.getText().toString()) <= 0) {
                    ToastUtils.showShortToast("结束时间要晚于开始时间");
                } else {
                    // Resetting the index makes each tap dispatch from the first device.
                    dispatched = 0;
                    dispatchNext();
                }
                break;
        }
    }

    private void pickTime(final TextView target, String begin, String end) {
        TimeSelector selector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                target.setText(time);
            }
        }, begin, end);
        selector.setMode(TimeSelector.MODE.YMDHM);
        selector.show();
    }

    private void dispatchNext() {
        // Sends only deviceIds[dispatched]. The next device is sent only from the flag 1 success
        // branch, so later devices wait for this reply.
        callHttp(HttpUtils.dispatch(etMobile.getText().toString(), deviceIds[dispatched],
                tvStartTime.getText().toString(), tvEndTime.getText().toString(), cbxIntercom.isChecked()), 1, true);
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        switch (flag) {
            case 0:
                // Keeps only the data list of the page reply. If data is null, users stays null
                // and the picker reports no one.
                users = JSON.parseObject(response, new TypeReference<BasePageEntity<PersonEntity>>() {
                }).getData();
                break;
            case 1:
                // Example with three ids: after the third success dispatched becomes 3, equal to
                // the length, so the screen reports success and returns RESULT_OK instead of
                // sending more.
                dispatched++;
                if (dispatched < deviceIds.length) {
                    dispatchNext();
                } else {
                    ToastUtils.showShortToast("分派成功");
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
