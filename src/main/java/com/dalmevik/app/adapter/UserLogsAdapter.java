/*
 * Binds usage log rows showing the device label, user name, post, reason and a start-to-end time
 * span for each entry.
 */
package com.dalmevik.app.adapter;

import android.annotation.SuppressLint;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.UserLogEntity;
import com.prilaren.library.utils.StringUtil;

import java.util.List;

public class UserLogsAdapter extends BaseQuickAdapter<UserLogEntity, BaseViewHolder> {


    public UserLogsAdapter(List<UserLogEntity> data) {
        super(R.layout.item_user_log, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, UserLogEntity item) {
        // The device label prefers the nickname, falling back to the equipment number when the
        // nickname is empty.
        helper.setText(R.id.tv_device, StringUtil.isEmpty(item.getEquipment_nickname()) ? item.getEquipment_number() :  item.getEquipment_nickname());
        helper.setText(R.id.tv_name,item.getUser_name());
        helper.setText(R.id.tv_reason,item.getUse_reason());
        helper.setText(R.id.tv_post,item.getPost());
        // Both times are joined as text around " - ", so a null time appears as the word null.
        helper.setText(R.id.tv_time,item.getStart_time() + " - " + item.getEnd_time());
    }
}
