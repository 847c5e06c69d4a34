/*
 * Binds a mixed list of device header rows (item type 0) and user permission rows (item type 1),
 * each with its own layout. The adapter keeps its own copy of the full list, refilled by every
 * setNewData call. updateShow hands the library only the entries currently marked shown, so a
 * device's user rows can be collapsed and expanded without losing the hidden ones.
 */
package com.dalmevik.app.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.AuthorityManagementItemEntity;
import com.prilaren.library.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AuthorityManagementAdapter extends BaseMultiItemQuickAdapter<AuthorityManagementItemEntity, BaseViewHolder> {

    /**
     * Full list as last passed to setNewData, hidden entries included; after a toggle the
     * library's own data holds only the visible subset.
     */
    private List<AuthorityManagementItemEntity> dataList = new ArrayList<>();

    public AuthorityManagementAdapter(List<AuthorityManagementItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_authority_management_device);
        addItemType(1, R.layout.item_authority_management_user);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, AuthorityManagementItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                // The device label prefers the nickname and falls back to the equipment number
                // when the nickname is empty.
                helper.setText(R.id.tv_device_name, "ID:" + (StringUtil.isEmpty(item.getEquipment_nickname()) ? item.getEquipment_number() : item.getEquipment_nickname()));
                helper.addOnClickListener(R.id.parent_top);
                break;
            case 1:
                helper.setText(R.id.tv_name, item.getUserName());
                helper.setText(R.id.tv_status, item.getStatusValue());
                helper.setText(R.id.tv_btn1, item.getAssign_time() + "天");
                helper.setText(R.id.tv_btn2, item.getIntercomPermissionsValue());
                helper.setText(R.id.tv_time, item.getAdd_time());
                // Only status 10 makes the status text clickable and highlighted. Other values
                // clear the listener, because a recycled holder may still carry the one set for an
                // earlier row.
                if (item.getAssign_status() == 10) {
                    helper.addOnClickListener(R.id.tv_status);
                    helper.setTextColor(R.id.tv_status, mContext.getResources().getColor(R.color.app_color));
                } else {
                    helper.getView(R.id.tv_status).setOnClickListener(null);
                    helper.setTextColor(R.id.tv_status, mContext.getResources().getColor(R.color.text_black));
                }
                break;
        }

    }

    /**
     * 修改显示
     *
     * @param equipmentNumber 设备号
     */
    public void updateShow(String equipmentNumber) {
        List<AuthorityManagementItemEntity> newData = new ArrayList<>();
        for (AuthorityManagementItemEntity item : dataList) {
            // Flips the show flag of every entry whose getType() is 1 and whose equipment number
            // matches. It then rebuilds the visible list from the full copy, keeping the original
            // order.
            if (item.getType() == 1 && item.getEquipment_number().equals(equipmentNumber)) {
                item.setShow(!item.isShow());
            }
            if (item.isShow()) {
                newData.add(item);
            }
        }
        // Calls the parent directly so the override below does not overwrite the full copy with
        // this filtered list.
        super.setNewData(newData);
    }

    @Override
    public void setNewData(@Nullable List<AuthorityManagementItemEntity> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        super.setNewData(data);
    }
}
