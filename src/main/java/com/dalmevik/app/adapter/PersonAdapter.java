/*
 * Binds person rows on the item_person layout showing real name, mobile and post, replacing each
 * null field with an empty string, with no click handling added.
 */
package com.dalmevik.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.PersonEntity;

import java.util.List;

public class PersonAdapter extends BaseQuickAdapter<PersonEntity, BaseViewHolder> {

    public PersonAdapter(List<PersonEntity> data) {
        super(R.layout.item_person, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonEntity item) {
        helper.setText(R.id.tv_name, item.getRealname() == null ? "" : item.getRealname());
        helper.setText(R.id.tv_mobile, item.getMobile()  == null ? "" : item.getMobile());
        helper.setText(R.id.tv_post,item.getPost() == null ? "" : item.getPost());
    }
}
