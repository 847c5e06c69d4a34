/*
 * Binds person rows with a checkbox for matching, showing missing name, mobile or post as empty
 * text and routing clicks through the row's parent view. resetStatus clears every check and
 * reloads the same list.
 */
package com.dalmevik.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.PersonEntity;

import java.util.List;

public class MatchPersonAdapter extends BaseQuickAdapter<PersonEntity, BaseViewHolder> {

    public MatchPersonAdapter(List<PersonEntity> data) {
        super(R.layout.item_match_person, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonEntity item) {
        helper.setText(R.id.tv_name, item.getRealname() == null ? "" : item.getRealname());
        helper.setText(R.id.tv_mobile, item.getMobile()  == null ? "" : item.getMobile());
        helper.setText(R.id.tv_post,item.getPost() == null ? "" : item.getPost());
        // The 登录 suffix is added only when a last login time exists; otherwise the field is blank.
        helper.setText(R.id.tv_time,item.getMember_last_time() == null ? "" : item.getMember_last_time()+"登录");
        helper.setChecked(R.id.cbx,item.isCheck());
        helper.addOnClickListener(R.id.parent);
    }

    /**
     * 初始其状态
     */
    public void resetStatus(){
        List<PersonEntity> data = getData();
        for (PersonEntity entity : data) {
               entity.setCheck(false);
        }
        // Passing the adapter's own list back redraws every row with the cleared flags.
        setNewData(data);
    }
}
