/*
 * After-sale request form. initView fires two requests at once: reasons as flag 0 and devices as
 * flag 1, and each response fills its own list. Tapping the reason or device row opens a
 * SelectPopWindow over that list with the last chosen index preselected. Item clicks record the
 * index, and onOk copies the chosen entry's text to the label and its id or number to a field.
 * Apply checks that both labels are filled, then sends the device number, reason id, reason text
 * and content as flag 2. Success shows a dialog whose OK closes the screen.
 */
package com.dalmevik.app.ui.tab.user;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.BasePageEntity;
import com.dalmevik.app.entity.EquipmentEntity;
import com.dalmevik.app.entity.ReasonEntity;
import com.dalmevik.app.entity.SelectEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.dalmevik.app.view.SelectPopWindow;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后申请
 *
 */
public class CustomerServiceActivity extends BaseActivity {

    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.et_content)
    TextView etContent;

    /**
     * Both lists stay null until their response arrives; tapping a row before then does nothing.
     */
    private List<ReasonEntity> reasonList;
    private List<EquipmentEntity> deviceList;
    /**
     * Index into reasonList kept across openings. It is updated on every item click, before OK, so
     * the next opening preselects the last tapped entry even if OK was never pressed.
     */
    private int lastSelectReasonIndex = 0; //上次选中的理由
    private int lastSelectDeviceIndex = 0; //上次选中的设备
    /**
     * Set only in onOk, together with the label; null until the user confirms a choice.
     */
    private String selectReasonId;
    private String selectDeviceNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void initView() {
        setTitleBar("售后申请");
        callHttp(HttpUtils.reasonList(), 0, false);
        callHttp(HttpUtils.deviceList(), 1, false);
    }

    @OnClick({R.id.parent_reason, R.id.parent_id, R.id.btn_apply})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_reason:
                if (reasonList != null) {
                    List<SelectEntity> selectEntityList = new ArrayList<>();
                    for (ReasonEntity reasonEntity : reasonList) {
                        // Every entry starts unchecked; the preselection is given by
                        // lastSelectReasonIndex instead.
                        selectEntityList.add(new SelectEntity(reasonEntity.getContent(), false));
                    }
                    new SelectPopWindow(this, view, "申请理由", selectEntityList, lastSelectReasonIndex, new SelectPopWindow.ItemClickListener() {
                        @Override
                        public void onItemClick(SelectEntity selectEntity, int position) {
                            lastSelectReasonIndex = position;
                        }

                        @Override
                        public void onOk() {
                            // Reads the entry at the stored index, so the confirmed choice is the
                            // last item clicked, or index 0 if none was clicked.
                            ReasonEntity reasonEntity = reasonList.get(lastSelectReasonIndex);
                            // The label shows the trimmed reason, and that trimmed text is what
                            // apply later sends as the reason.
                            tvReason.setText(reasonEntity.getContent().trim());
                            selectReasonId = reasonEntity.getId();
                        }
                    });
                }
                break;
            case R.id.parent_id:
                if (deviceList != null) {
                    List<SelectEntity> selectEntityList = new ArrayList<>();
                    for (EquipmentEntity deviceEntity : deviceList) {
                        // Uses the nickname when it is non-empty, else the number: nickname "Pump"
                        // gives "ID:Pump", and an empty nickname with number "A01" gives "ID:A01".
                        selectEntityList.add(new SelectEntity("ID:" + (StringUtil.isEmpty(deviceEntity.getEquipment_nickname()) ? deviceEntity.getEquipment_number() : deviceEntity.getEquipment_nickname()), false));
                    }
                    new SelectPopWindow(this, view, "申请设备", selectEntityList, lastSelectDeviceIndex, new SelectPopWindow.ItemClickListener() {
                        @Override
                        public void onItemClick(SelectEntity selectEntity, int position) {
                            lastSelectDeviceIndex = position;
                        }

                        @Override
                        public void onOk() {
                            EquipmentEntity deviceEntity = deviceList.get(lastSelectDeviceIndex);
                            // Same nickname-or-number choice as the list, without the "ID:"
                            // prefix; the request always uses the number.
                            tvDevice.setText(StringUtil.isEmpty(deviceEntity.getEquipment_nickname()) ? deviceEntity.getEquipment_number() : deviceEntity.getEquipment_nickname());
                            selectDeviceNumber = deviceEntity.getEquipment_number();
                        }
                    });
                }
                break;
            case R.id.btn_apply:
                String reason = tvReason.getText().toString();
                String deviceName = tvDevice.getText().toString();
                String content = etContent.getText().toString();
                // Validates the labels, which onOk fills in the same step as the selected id and
                // number.
                if (StringUtil.isEmpty(reason)) {
                    ToastUtils.showShortToast("请选择理由");
                } else if (StringUtil.isEmpty(deviceName)) {
                    ToastUtils.showShortToast("请选择设备");
                } else {
                    // The device number is the one confirmed with OK, not the displayed text.
                    callHttp(HttpUtils.applyAferSale(selectDeviceNumber,selectReasonId, reason, content), 2, true);
                }
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        switch (flag) {
            case 0:
                BasePageEntity<ReasonEntity> reasonData = JSON.parseObject(response, new TypeReference<BasePageEntity<ReasonEntity>>() {
                });
                // A null response leaves the list null, so that row keeps doing nothing when
                // tapped.
                if (reasonData != null) {
                    reasonList = reasonData.getData();
                }
                break;
            case 1:
                BasePageEntity<EquipmentEntity> deviceData = JSON.parseObject(response, new TypeReference<BasePageEntity<EquipmentEntity>>() {
                });
                if (deviceData != null) {
                    deviceList = deviceData.getData();
                }
                break;
            case 2:
                // The screen closes only when the user presses OK in the success dialog.
                DialogUtil.showDialog(this, "提示", "您的售后申请已提交成功，请等待客服与您联系。", new DialogCallback() {
                    @Override
                    public void onOk() {
                        finish();
                    }
                });
                break;
        }
    }

}
