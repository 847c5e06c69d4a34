/*
 * Lists devices with the people dispatched to each and lets the user revoke a dispatch. The server
 * returns groups, each holding a device number, a nickname and its own items. onHttpSuccess
 * flattens them into one adapter list in which a header row built from the device number and
 * nickname comes before that device's items. Tapping a header passes its device number to the
 * adapter's updateShow. Tapping a status opens a confirmation dialog, and confirming sends a
 * delete as flag 1, which reloads the list on success. Pull to refresh reloads, and both success
 * and failure stop the spinner.
 */
package com.dalmevik.app.ui.tab.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.AuthorityManagementAdapter;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.entity.AuthorityManagementEntity;
import com.dalmevik.app.entity.AuthorityManagementItemEntity;
import com.dalmevik.app.entity.BasePageEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理
 *
 */
public class AuthorityManagementActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private AuthorityManagementAdapter authorityManagementAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authority_management;
    }

    @Override
    protected void initView() {
        setTitleBar("权限管理");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = Constants.PAGE_START;
                loadData();
            }
        });

        authorityManagementAdapter = new AuthorityManagementAdapter(null);
        authorityManagementAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Header rows and dispatch rows are both AuthorityManagementItemEntity, so one
                // cast serves either view id.
                final AuthorityManagementItemEntity item = (AuthorityManagementItemEntity) adapter.getItem(position);
                if (item != null) {
                    switch (view.getId()) {
                        case R.id.parent_top:
                            // Only the device number of the tapped row is passed; the adapter
                            // decides which rows change.
                            authorityManagementAdapter.updateShow(item.getEquipment_number());
                            break;
                        case R.id.tv_status:
                            // item is final so the dialog's onOk can read its id after the click
                            // handler has returned.
                            DialogUtil.showDialog(AuthorityManagementActivity.this, "提示", "确定要取消分派" + item.getMobile() + "的权限么?", new DialogCallback() {
                                @Override
                                public void onOk() {
                                    // The delete is sent only after the user confirms in the
                                    // dialog; cancelling sends nothing.
                                    callHttp(HttpUtils.delDispatch(item.getId()), 1, true);
                                }
                            });
                            break;
                    }
                }
            }
        });
        recyclerView.setAdapter(authorityManagementAdapter);
        authorityManagementAdapter.setEmptyView(R.layout.basefragment_state_empty, recyclerView);

        loadData();
    }

    public void loadData() {
        // Without a login no request is sent and the list keeps its current contents.
        if (Constants.IS_LOGIN) {
            callHttp(HttpUtils.authorityManagement(), 0, false);
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        // Stops the spinner before branching so both the list load and the delete clear it.
        swipeRefreshLayout.setRefreshing(false);
        switch (flag) {
            case 0:
                BasePageEntity<AuthorityManagementEntity> data = JSON.parseObject(response, new TypeReference<BasePageEntity<AuthorityManagementEntity>>() {
                });
                // A null response or null data leaves the adapter showing its previous rows.
                if (data != null && data.getData() != null) {
                    List<AuthorityManagementEntity> dataList = data.getData();
                    List<AuthorityManagementItemEntity> list = new ArrayList<>();
                    for (AuthorityManagementEntity ame : dataList) {
                        // Example: groups holding 2 items and 1 item become 5 rows: header, 2
                        // items, header, 1 item.
                        list.add(new AuthorityManagementItemEntity(ame.getEquipment_number(), ame.getEquipment_nickname()));
                        list.addAll(ame.getContent());
                    }
                    authorityManagementAdapter.setNewData(list);
                }
                break;

            case 1: //取消分派
                ToastUtils.showShortToast("取消分派成功");
                // After a delete the whole list is fetched again and rebuilt, rather than the row
                // being removed locally.
                loadData();
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String error_code, String error_msg) {
        // Delegates to the base handler, then stops the spinner for either flag.
        super.onHttpFailure(flag, error_code, error_msg);
        swipeRefreshLayout.setRefreshing(false);
    }

}
