/*
 * Picks a person to match to the device given by the "equipment_number" extra. loadData requests
 * the performer list as flag 0, and the response fills the company label and the adapter. Tapping
 * a row marks it checked and sends a match request as flag 1 with the person's use_id, the device
 * number and the shown company. Success returns RESULT_OK and finishes, and a failure of that
 * request calls the adapter's resetStatus. The add button opens AddPersonActivity with request
 * code 100, and a RESULT_OK from it reloads the list.
 */
package com.dalmevik.app.ui.tab.user;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.MatchPersonAdapter;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.PerformerEntity;
import com.dalmevik.app.entity.PersonEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.utils.GotoUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * 匹配人员
 *
 */
public class MatchPersonActivity extends BaseActivity {

    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.recyclerView)
    SwipeRecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null when the extra is absent; it is passed unchanged to the match request.
     */
    private String equipment_number;
    private MatchPersonAdapter personAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_list;
    }

    @Override
    protected void initView() {
        setTitleBar("选择匹配人员");
        equipment_number = getIntent().getStringExtra("equipment_number");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        personAdapter = new MatchPersonAdapter(null);
        personAdapter.setEmptyView(R.layout.basefragment_state_empty, recyclerView);
        personAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.parent:
                        PersonEntity entity = (PersonEntity) personAdapter.getItem(position);
                        if (entity != null) {
                            // The row is marked checked before the request is sent; onHttpFailure
                            // calls resetStatus if the match fails.
                            entity.setCheck(true);
                            personAdapter.notifyDataSetChanged();
                            // Company comes from the label, which stays empty until the list
                            // response has set it.
                            callHttp(HttpUtils.performerMatch(entity.getUse_id(), equipment_number, tvCompany.getText().toString()), 1, true);
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(personAdapter);
        loadData();
    }

    @OnClick({R.id.btn_add})
    public void onClick(View view) {
        // Passes the shown company. Before the list has loaded this is an empty string, not null,
        // so AddPersonActivity shows it as is and does not fall back to the stored user's company.
        GotoUtil.gotoActivityForResultWithIntent(this, AddPersonActivity.class, 100, new Intent().putExtra("company", tvCompany.getText().toString()));
    }

    //加载数据
    private void loadData() {
        callHttp(HttpUtils.performerList(), 0, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 matches the request code used when opening AddPersonActivity; other results are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) { //添加人员后返回刷新数据
            loadData();
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        // Stopped for both flags, although only the list load is started by a refresh.
        swipeRefreshLayout.setRefreshing(false);
        switch (flag) {
            case 0:
                BaseEntity<PerformerEntity> result = JSON.parseObject(response, new TypeReference<BaseEntity<PerformerEntity>>() {
                });
                PerformerEntity performerEntity = result.getData();
                if (performerEntity != null) {
                    // A null enterprise name is shown as an empty label, and that empty value is
                    // what the match and add requests then send.
                    tvCompany.setText(performerEntity.getEnterprise_name() == null ? "" : performerEntity.getEnterprise_name());
                    personAdapter.setNewData(performerEntity.getList());
                }
                break;


            case 1:
                ToastUtils.showShortToast("匹配人员成功");
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String error_code, String error_msg) {
        super.onHttpFailure(flag, error_code, error_msg);
        swipeRefreshLayout.setRefreshing(false);
        // Only a failed match resets the adapter; a failed list load leaves the rows as they were.
        if (flag == 1) {
            personAdapter.resetStatus();
        }
    }

}
