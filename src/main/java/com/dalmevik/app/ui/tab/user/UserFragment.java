/*
 * User tab that shows the signed-in user's name, mobile, photo and app version, and links to the
 * account screens. It starts from the cached user object. It fetches the user again with flag 0
 * whenever it becomes visible or a login or profile-change event arrives, and writes the reply
 * back to the cache. A version request with flag 2 runs on each visibility until one succeeds, and
 * again on each tap of the version row. Logout, flag 1, clears the session and opens the login
 * screen whether the request succeeds or fails.
 */
package com.dalmevik.app.ui.tab.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.R;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.UserInfoEntity;
import com.dalmevik.app.entity.VersionEntity;
import com.dalmevik.app.event.CommonEvent;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.base.BaseFragment;
import com.dalmevik.app.utils.CacheUtil;
import com.prilaren.library.callback.DialogCallback;
import com.prilaren.library.utils.DialogUtil;
import com.prilaren.library.utils.DownloadTask;
import com.prilaren.library.utils.GlideUtils;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.utils.ToolUtil;
import com.prilaren.library.view.BadgeView;
import com.prilaren.library.view.CircleImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 用户中心
 */

public class UserFragment extends BaseFragment {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.iv_message)
    ImageView ivMessage;
    @BindView(R.id.bv)
    BadgeView badgeView;
    @BindView(R.id.iv_photo)
    CircleImageView ivPhoto;
    @BindView(R.id.parent_use_history)
    RelativeLayout parentUseHistory;
    @BindView(R.id.parent_person_list)
    RelativeLayout parentPersonList;
    @BindView(R.id.parent_authority)
    RelativeLayout parentAuthority;
    /**
     * Set only by a successful version reply, so a failed automatic check is tried again the next
     * time the tab becomes visible.
     */
    private boolean hasRequestVersion = false;
    /**
     * Decides what a version reply does. When true it only shows or hides the new-version label;
     * when false it opens the download prompt or says the app is current.
     */
    private boolean isInitVersion = true;
    @BindView(R.id.parent_customer_service)
    RelativeLayout parentCutomerService;
    @BindView(R.id.tv_newversion)
    TextView tvNewVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initView() {
        // Registered to receive CommonEvent MSG_LOGIN, MSG_LOGOUT and MSG_USER_CHANGED.
        EventBus.getDefault().register(this);
        // The cached user fills the view at once, before any server reply.
        updateView(CacheUtil.getObj("user"));
    }

    @Override
    protected void loadData() {
        // No user request is made while logged out.
        if (UserManage.isLogin())
            callHttp(HttpUtils.userInfo(), 0, false);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        request();
    }

    private void request() {
        if (UserManage.isLogin())
            callHttp(HttpUtils.userInfo(), 0, false);
        if (!hasRequestVersion) {
            // Marks the automatic check so its reply only updates the label. The flag is shared,
            // so the next version reply of either kind is handled by whichever value was set last.
            isInitVersion = true;
            callHttp(HttpUtils.version(), 2, false);
        }
    }

    @OnClick({R.id.parent_user, R.id.parent_use_history, R.id.parent_person_list, R.id.parent_authority,
            R.id.parent_question, R.id.btn_logout, R.id.iv_message, R.id.parent_version, R.id.parent_customer_service, R.id.parent_novice_course})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_version:
                // A tap marks the next version reply as asked for by the user, so it prompts or
                // shows a toast.
                isInitVersion = false;
                callHttp(HttpUtils.version(), 2, true);
                break;
            case R.id.iv_message:
                GotoUtil.gotoActivity(getActivity(), MessageActivity.class);
                break;
            case R.id.parent_user:
                GotoUtil.gotoActivity(getActivity(), UserCenterActivity.class);
                break;
            case R.id.parent_person_list:
                GotoUtil.gotoActivity(getActivity(), PersonListActivity.class);
                break;
            case R.id.parent_authority:
                GotoUtil.gotoActivity(getActivity(), AuthorityManagementActivity.class);
                break;
            case R.id.parent_use_history:
                GotoUtil.gotoActivity(getActivity(), UserLogsActivity.class);
                break;
            case R.id.parent_customer_service:
                GotoUtil.gotoActivity(getActivity(), CustomerServiceActivity.class);
                break;
            case R.id.parent_novice_course:
                GotoUtil.gotoActivityWithIntent(getActivity(), HtmlActivity.class, new Intent().putExtra("title", "新手教程").putExtra("type", "20"));
                break;
            case R.id.parent_question:
                GotoUtil.gotoActivity(getActivity(), QuestionsActivity.class);
                break;
            case R.id.btn_logout:
                DialogUtil.showDialog(getActivity(), "提示", "确认要退出登录么?", new DialogCallback() {
                    @Override
                    public void onOk() {
                        // MSG_LOGOUT is sent before the logout request and again after its result.
                        sendEvent(Constants.MSG_LOGOUT);
                        callHttp(HttpUtils.logout(), 1, true);
                    }
                });
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUser(CommonEvent event) {
        switch (event.getFlag()) {
            // MSG_LOGIN and MSG_USER_CHANGED both reload user info; the latter comes from a
            // profile save.
            case Constants.MSG_LOGIN:
            case Constants.MSG_USER_CHANGED:
                LogUtils.e("userFragment 接受到event = " + event.getFlag());
                callHttp(HttpUtils.userInfo(), 0, false);
                break;
            case Constants.MSG_LOGOUT:
                // On logout only the message badge is hidden; the name, mobile and photo keep
                // their last values.
                badgeView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void updateView(UserInfoEntity u) {
        // The version label is set even when the user is null, from the installed app's version
        // name.
        tvVersion.setText("当前版本：" + ToolUtil.getLocalVersionName(getActivity()));
        if (u != null) {
            tvName.setText(u.getRealname());
            tvMobile.setText(StringUtil.getCutStr(u.getMobile(), 4, 4));
            if (!StringUtil.isEmpty(u.getMember_pictures()))
                GlideUtils.loadCircleImg(u.getMember_pictures(), ivPhoto);

            // Only owner accounts see the person list, authority, usage history and customer
            // service rows. Every other type has them hidden, and a null user leaves them as they
            // were.
            if (u.getMember_type() == UserManage.USER_OWNER) {
                //用户类型是10时显示以下入口
                parentPersonList.setVisibility(View.VISIBLE);
                parentAuthority.setVisibility(View.VISIBLE);
                parentUseHistory.setVisibility(View.VISIBLE);
                parentCutomerService.setVisibility(View.VISIBLE);
            } else {
                parentPersonList.setVisibility(View.GONE);
                parentAuthority.setVisibility(View.GONE);
                parentUseHistory.setVisibility(View.GONE);
                parentCutomerService.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For example, 150 shows 99+, 7 shows 7, and 0 or any negative count hides the badge. Nothing
     * happens before the badge view is bound.
     */
    public void setMessageNum(int num) {
        if (badgeView != null) {
            if (num > 0) {
                if (num > 99) {
                    badgeView.setText("99+");
                } else {
                    badgeView.setText(String.valueOf(num));
                }
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String data) {
        switch (flag) {
            case 0:
                //用户信息
                BaseEntity<UserInfoEntity> userResult = JSON.parseObject(data, new TypeReference<BaseEntity<UserInfoEntity>>() {
                });
                // The user inside the reply is shown and cached even when it is null; updateView
                // then only refreshes the version label.
                if (userResult != null) {
                    UserInfoEntity u = userResult.getData();
                    updateView(u);
                    CacheUtil.putObj("user", u);
                }
                break;

            case 1:
                //退出登录
                UserManage.logout();
                GotoUtil.gotoActivity(getActivity(), LoginActivity.class);
                sendEvent(Constants.MSG_LOGOUT);
                break;

            case 2:
                //版本
                hasRequestVersion = true;
                BaseEntity<VersionEntity> versionResult = JSON.parseObject(data, new TypeReference<BaseEntity<VersionEntity>>() {
                });
                VersionEntity v = versionResult.getData();
                if (v != null) {
                    // A missing version counts as 0, so no update is offered. A string that is not
                    // a number throws NumberFormatException here. For example, "12" against an
                    // installed code of 11 counts as newer.
                    int version = v.getVersion() == null ? 0 : Integer.valueOf(v.getVersion());
                    int currentV = ToolUtil.getLocalVersionCode(getActivity());
                    if (isInitVersion) {
                        tvNewVersion.setVisibility(version > currentV ? View.VISIBLE : View.GONE);
                    } else {
                        if (version > currentV) {
                            // The forced-update argument is true only when is_forced_updating
                            // equals 1.
                            new DownloadTask(getActivity()).updateApk(v.getFile_url(), v.getVersion_num(), v.getContent(), v.getIs_forced_updating() == 1, false);
                        } else {
                            ToastUtils.showShortToast(R.string.current_version_is_newest);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {
        // Version failures skip the base handling entirely, so no message appears and
        // hasRequestVersion stays false.
        if (flag == 2) {
            //版本检查失败时不提示
        } else {
            super.onHttpFailure(flag, code, message);
            // A failed logout still ends the local session in the same way as a successful one.
            if (flag == 1) {
                //退出登录
                UserManage.logout();
                GotoUtil.gotoActivity(getActivity(), LoginActivity.class);
                sendEvent(Constants.MSG_LOGOUT);
            }
        }
    }
}
