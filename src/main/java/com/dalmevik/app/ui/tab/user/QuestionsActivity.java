/*
 * Shows a paged list of common questions, fetched one page at a time. The inherited page counter
 * is the shared state. Pull-to-refresh resets it to the first page, and reaching the bottom asks
 * for the page it currently points at. Each reply either replaces the rows or appends to them,
 * then advances the counter unless the server reports the last page. Failures stop the refresh
 * spinner and, past the first page, mark the load-more footer as failed.
 */
package com.dalmevik.app.ui.tab.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.QuestionsAdapter;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.BasePageLimitEntity;
import com.dalmevik.app.entity.QuestionsEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;

/**
 * 常见问题
 */

public class QuestionsActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private QuestionsAdapter questionsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questions;
    }

    @Override
    protected void initView() {
        setTitleBar("常见问题");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before loading makes onHttpSuccess treat the reply as a first page, so
                // it replaces the rows instead of appending.
                page = Constants.PAGE_START;
                loadData();
            }
        });
        questionsAdapter = new QuestionsAdapter(null);
        questionsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // No reset here: page already points at the next unloaded page, because
                // onHttpSuccess advanced it after the previous reply.
                loadData();
            }
        }, recyclerView);

        questionsAdapter.setEmptyView(R.layout.basefragment_state_empty, recyclerView);
        recyclerView.setAdapter(questionsAdapter);
        loadData();
    }

    private void loadData() {
        // Every page request uses flag 0, so onHttpSuccess relies on page alone to tell a first
        // page from a later one.
        callHttp(HttpUtils.faq(page), 0, false);
    }

    @Override
    protected void onHttpSuccess(int flag, String data) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        BaseEntity<BasePageLimitEntity<QuestionsEntity>> result = JSON.parseObject(data, new TypeReference<BaseEntity<BasePageLimitEntity<QuestionsEntity>>>() {
        });
        BasePageLimitEntity<QuestionsEntity> questions = result.getData();
        // For example, with page at PAGE_START the rows are replaced. After one reply that is not
        // the last page, page is PAGE_START + 1 and the next reply is appended.
        if (page == Constants.PAGE_START) {
            questionsAdapter.setNewData(questions.getData());
        } else {
            questionsAdapter.loadMoreComplete();
            questionsAdapter.addData(questions.getData());
        }

        // On the last page the counter stays put and the adapter stops asking for more; otherwise
        // the counter moves on by one.
        if (questions.isLastPage()) {
            questionsAdapter.loadMoreEnd();
        } else {
            page += 1;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {
        super.onHttpFailure(flag, code, message);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
        // A failed first-page load has no load-more step to mark, so only later pages report
        // failure to the adapter.
        if (page > Constants.PAGE_START) {
            questionsAdapter.loadMoreFail();
        }
    }
}
