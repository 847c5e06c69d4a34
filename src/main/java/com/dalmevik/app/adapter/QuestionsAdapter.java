/*
 * Binds question-and-answer rows, putting each entry's question and answer into the two text views
 * of the item_questions layout with no click handling or formatting.
 */
package com.dalmevik.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalmevik.app.R;
import com.dalmevik.app.entity.QuestionsEntity;

import java.util.List;

public class QuestionsAdapter extends BaseQuickAdapter<QuestionsEntity, BaseViewHolder> {

    public QuestionsAdapter(List<QuestionsEntity> data) {
        super(R.layout.item_questions, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionsEntity item) {
        helper.setText(R.id.tv_question,item.getQuestion());
        helper.setText(R.id.tv_answer,item.getAnswer());
    }
}
