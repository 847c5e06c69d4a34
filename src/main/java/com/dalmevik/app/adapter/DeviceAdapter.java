/*
 * Binds device rows on the item_device layout, labelling each only with its equipment number, with
 * no nickname fallback and no click handling.
 */
package com.dalmevik.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.EquipmentEntity;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<EquipmentEntity, BaseViewHolder> {

    public DeviceAdapter(List<EquipmentEntity> data) {
        super(R.layout.item_device, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EquipmentEntity item) {
        helper.setText(R.id.tv_device_name,item.getEquipment_number());
    }
}
