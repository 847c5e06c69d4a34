/*
 * Binds selectable rows on the item_language layout. Each row shows the entry's name and a check
 * mark that setVisible hides, without freeing its space, when the entry is not checked.
 */
package com.dalmevik.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.SelectEntity;

import java.util.List;

public class CommonSelectAdapter extends BaseQuickAdapter<SelectEntity, BaseViewHolder> {

    public CommonSelectAdapter(List<SelectEntity> data) {
        super(R.layout.item_language, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectEntity item) {
        helper.setText(R.id.tv_title, item.getName());
        helper.setVisible(R.id.iv_check,item.isCheck());
    }
}
