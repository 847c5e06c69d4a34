/*
 * Binds single-choice rows whose title is the entry name and whose radio icon shows the selected
 * or unselected image from the entry's check flag. Changing which entry is checked is left to the
 * caller.
 */
package com.dalmevik.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.SelectEntity;

import java.util.List;

public class SelectAdapter extends BaseQuickAdapter<SelectEntity, BaseViewHolder> {

    public SelectAdapter(List<SelectEntity> data) {
        super(R.layout.item_select, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectEntity item) {
        helper.setText(R.id.tv_title,item.getName());
        helper.setBackgroundRes(R.id.iv_status,item.isCheck() ? R.mipmap.ic_radio_select : R.mipmap.ic_radio_unselect);
    }
}
