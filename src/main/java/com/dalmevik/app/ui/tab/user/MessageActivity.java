/*
 * Paged message list driven by the page counter it inherits. loadData requests the current page.
 * On success the first page replaces the rows and later pages are appended. After a page that is
 * not the last, the counter moves forward so the next load-more fetches the following page. Pull
 * to refresh resets the counter to PAGE_START.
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
import com.dalmevik.app.adapter.MessageAdapter;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.BasePageLimitEntity;
import com.dalmevik.app.entity.MessageEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;

/**
 * 消息
 *
 */
public class MessageActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private MessageAdapter messageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        setTitleBar("消息");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes the response take the replace branch rather
                // than append.
                page = Constants.PAGE_START;
                loadData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter(null);
        messageAdapter.setEmptyView(R.layout.basefragment_state_empty, recyclerView);
        // Load-more calls loadData with the counter that the previous success already advanced.
        messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerView);
        recyclerView.setAdapter(messageAdapter);
        loadData();
    }

    //加载数据
    private void loadData() {
        callHttp(HttpUtils.messageList(page), 0, false);
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        swipeRefreshLayout.setRefreshing(false);
        BaseEntity<BasePageLimitEntity<MessageEntity>> data = JSON.parseObject(response, new TypeReference<BaseEntity<BasePageLimitEntity<MessageEntity>>>() {
        });
        BasePageLimitEntity<MessageEntity> messages = data.getData();
        // Example: the first response is not last, so page becomes PAGE_START + 1; the next scroll
        // fetches that page and appends it; a response marked last leaves page unchanged and ends
        // load-more.
        if (page == Constants.PAGE_START) {
            messageAdapter.setNewData(messages.getData());
        } else {
            // Closes the load-more footer's loading state before the new rows are appended.
            messageAdapter.loadMoreComplete();
            messageAdapter.addData(messages.getData());
        }
        if (messages.isLastPage()) {
            messageAdapter.loadMoreEnd();
        } else {
            page++;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String error_code, String error_msg) {
        super.onHttpFailure(flag, error_code, error_msg);
        swipeRefreshLayout.setRefreshing(false);
        // At the first page there is no load-more footer to fail. page was not advanced, so a
        // retry fetches the same page.
        if (page > Constants.PAGE_START) {
            messageAdapter.loadMoreFail();
        }
    }

}
