/*
 * Shows the people listed under the signed-in account's company, and lets the user delete one by
 * swiping or add one through a separate screen. The first load, pull-to-refresh and a successful
 * return from the add screen all go through loadData, whose reply arrives in onHttpSuccess with
 * flag 0. A confirmed swipe deletion sends a request with flag 1, and its success reloads the
 * list. The company name in the header comes from the same list reply and is passed on to the add
 * screen.
 */
package com.dalmevik.app.ui.tab.user;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.PersonAdapter;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.PerformerEntity;
import com.dalmevik.app.entity.PersonEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.GotoUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * 人员列表
 */

public class PersonListActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    SwipeRecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    /**
     * Created empty in initView. The swipe-menu click handler reads rows from it, and each list
     * reply replaces its whole content.
     */
    private PersonAdapter personAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_list;
    }

    @Override
    protected void initView() {
        setTitleBar("人员列表");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // Each row gets one right-side menu item: a delete icon 150 pixels wide that fills
                // the row height. No left menu is built.
                SwipeMenuItem deleteItem = new SwipeMenuItem(PersonListActivity.this)
                        .setBackground(R.color.white)
                        .setImage(R.mipmap.ic_delete)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(150);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, final int position) {
                // Closed first, so the row slides back even when the dialog is cancelled or no
                // item is found.
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection();

                // Only the right-hand menu is ever filled, so this matches the delete item from
                // onCreateMenu.
                if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                    final PersonEntity item = personAdapter.getItem(position);
                    // If no item is found at the position, no dialog is shown and nothing is
                    // deleted.
                    if (item != null) {
                        DialogUtil.showDialog(PersonListActivity.this, "提示", "确定要删除" + item.getRealname() + "么？", new DialogCallback() {
                            @Override
                            public void onOk() {
                                // Flag 1 routes the reply to the deletion branch of onHttpSuccess.
                                callHttp(HttpUtils.performerDel(UserManage.getUserId(), item.getUse_id()), 1, true);
                            }
                        });
                    }
                }
            }
        });

        personAdapter = new PersonAdapter(null);
        personAdapter.setEmptyView(R.layout.basefragment_state_empty, recyclerView);
        recyclerView.setAdapter(personAdapter);
        loadData();
    }

    @OnClick({R.id.btn_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // Request code 100 is matched in onActivityResult. Whatever the company header
                // shows at this moment is passed along as the company extra.
                GotoUtil.gotoActivityForResultWithIntent(PersonListActivity.this, AddPersonActivity.class, 100, new Intent().putExtra("company", tvCompany.getText().toString()));
                break;
        }
    }

    private void loadData() {
        // Flag 0 marks the list reply in onHttpSuccess. It is not shown with the blocking flag,
        // unlike a deletion.
        callHttp(HttpUtils.performerList(), 0, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the add screen reloads; any other return leaves the list as
        // it is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String data) {

        // Stopped for every reply, including a deletion reply, so the refresh spinner does not
        // stay on after a success.
        swipeRefreshLayout.setRefreshing(false);
        switch (flag) {
            case 0:
                BaseEntity<PerformerEntity> result = JSON.parseObject(data, new TypeReference<BaseEntity<PerformerEntity>>() {
                });
                PerformerEntity performers = result.getData();
                // A reply without data leaves both the company name and the current rows
                // untouched.
                if (performers != null) {
                    // A null company name is shown as empty text.
                    tvCompany.setText(performers.getEnterprise_name() == null ? "" : performers.getEnterprise_name());
                    personAdapter.setNewData(performers.getList());
                }
                break;

            case 1:
                ToastUtils.showShortToast("删除成功");
                // The list is fetched again instead of removing the row locally, so the rows
                // follow the server after a deletion.
                loadData();
                break;
        }
    }
}
