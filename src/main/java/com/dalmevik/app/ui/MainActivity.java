/*
 * Home shell that shows three tab fragments (device, goods, user) in a pager driven by a bottom
 * radio group. When the user is not logged in, it opens LoginActivity. It listens on the event bus
 * for login outcomes: MSG_LOGIN resets to the device tab and fetches the app version and message
 * count, and MSG_EXIT calls killAll(LoginActivity.class). Requests use flag 0 for the version
 * check, which may start an APK download, and flag 2 for the unread count, which feeds the badge
 * and UserFragment. The class also handles double-back to exit and landscape full screen, and
 * routes activity results to the visible fragment.
 */
package com.dalmevik.app.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.adapter.CommonPagerAdater;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.VersionEntity;
import com.dalmevik.app.event.CommonEvent;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.dalmevik.app.ui.tab.device.DeviceFragment_Local;
import com.dalmevik.app.ui.tab.goods.GoodsFragment;
import com.dalmevik.app.ui.tab.user.UserFragment;
import com.prilaren.library.utils.DownloadTask;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.ToolUtil;
import com.prilaren.library.view.BadgeView;
import com.prilaren.library.view.CustomViewPager;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页框架
 */

public class MainActivity extends BaseActivity {

    @BindView(R.id.radio_group) RadioGroup radioGroup;              // 底部导航
    @BindView(R.id.rb_device) RadioButton rbDevice;
    @BindView(R.id.rb_goods) RadioButton rbGoods;
    @BindView(R.id.rb_user) RadioButton rbUser;
    @BindView(R.id.myViewPager) CustomViewPager fragmentViewPager;  // ViewPager
    @BindView(R.id.bv) BadgeView badgeView;                         // 数量
    @BindView(R.id.v_shandow) View vShandow;                        // 影子

    /**
     * Kept as fields because back handling and onActivityResult forward to them and userFragment
     * receives the message count; GoodsFragment has no field since nothing calls it.
     */
    private DeviceFragment_Local deviceFragment;
    private UserFragment userFragment;

    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always shows the toast.
     */
    private long exitTime = 0;         // 退出时间

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        initFragments();
        // Fragments are built before the login check, so the pager exists while the login screen
        // covers it. The version check runs here only when already logged in; otherwise login
        // event MSG_LOGIN starts it.
        if (!UserManage.isLogin()) {
            // 没有登录
            Constants.IS_IN_LOGIN_ACTIVITY = true;
            GotoUtil.gotoActivity(this, LoginActivity.class);
        } else {
            callHttp(HttpUtils.version(), 0, false);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        LogUtils.e("进入主页, 初始化页面");
        // 1. 初始化Fragment
        List<Fragment> fragmentList = new ArrayList<>();
        deviceFragment = new DeviceFragment_Local();
        userFragment = new UserFragment();
        fragmentList.add(deviceFragment);                       // 设备
        fragmentList.add(new GoodsFragment());                  // 海报
        fragmentList.add(userFragment);                         // 我的

        // 2. 设置适配器
        fragmentViewPager.setAdapter(new CommonPagerAdater(getFragmentManager(), fragmentList));
        // 3. 设置属性
        fragmentViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        fragmentViewPager.setNoScroll(true);
        fragmentViewPager.setNoCheckScroll(true);
        // 4. 设置初始选择的项
        fragmentViewPager.setCurrentItem(0);
        // 5. ViewPager滑动监听事件
        fragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                vShandow.setBackgroundResource(position == 3 ?
                        R.drawable.line_shandow_up : R.drawable.line_shandow_up_white);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 6. 底部导航监听事件
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each tab writes its index into the static Constants.CURRENT_TAB so other code
                // can read it; only the user tab refreshes the message count, and only when logged
                // in.
                switch (checkedId) {
                    case R.id.rb_device:
                        Constants.CURRENT_TAB = 0;
                        fragmentViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_goods:
                        Constants.CURRENT_TAB = 1;
                        fragmentViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_user:
                        Constants.CURRENT_TAB = 2;
                        fragmentViewPager.setCurrentItem(2);
                        if (UserManage.isLogin()) {
                            callHttp(HttpUtils.messageNum(), 2, false);
                        }
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(CommonEvent event) {
        switch (event.getFlag()) {
            case Constants.MSG_EXIT:
                // 不登录
                killAll(LoginActivity.class);
                break;
            case Constants.MSG_LOGIN:
                // 登录
                radioGroup.check(R.id.rb_device);
                callHttp(HttpUtils.version(), 0, false);
                callHttp(HttpUtils.messageNum(), 2, false);
                break;
            case Constants.MSG_LOGOUT:
                // 全部已读
                badgeView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 退出APP
     */
    private void exit() {
        // Example: a press at 10000 ms after a toast at 9000 ms falls within 2000 ms and calls
        // killAll(null), while a press at 12500 ms restarts the window and shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            // 大于2000ms则认为是误操作，使用Toast进行提示
            exitTime = System.currentTimeMillis();
            ToastUtils.showShortToast(R.string.exit_app_tip);
        } else {
            // 小于2000ms则认为是用户确实希望退出程序
            killAll(null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled here; returning true keeps that event from
        // reaching the activity's default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the device tab the fragment is asked first and exit() runs only if it returns
            // true; on any other tab exit() runs directly.
            if (fragmentViewPager.getCurrentItem() == 0 ? deviceFragment.onBackPressed() : true) {
                exit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        BaseEntity<VersionEntity> versionResult;
        switch (flag) {
            case 0:
                // 应用版本
                versionResult = JSON.parseObject(response, new TypeReference<BaseEntity<VersionEntity>>() {
                });
                VersionEntity version = versionResult.getData();
                // A null version string counts as 0 and so never starts an update; otherwise the
                // string is parsed as an integer and compared with the installed version code,
                // e.g. server 12 against local 11 starts the download.
                int serverVersion = version.getVersion() == null ? 0 : Integer.valueOf(version.getVersion());
                int localVersion = ToolUtil.getLocalVersionCode(this);
                if (serverVersion > localVersion) {
                    // The fourth argument is true only when is_forced_updating equals 1; any other
                    // value gives false.
                    new DownloadTask(this).updateApk(version.getFile_url(),
                            version.getVersion_num(),
                            version.getContent(),
                            version.getIs_forced_updating() == 1, // 是否是强制升级
                            false
                    );
                }
                break;
            case 2:
                // 消息数量
                BaseEntity<String> messageNumResult = JSON.parseObject(response, new TypeReference<BaseEntity<String>>() {
                });
                int messageNum = 0;
                // The data field is itself a JSON string. If it fails to parse, or has no integer
                // data key so the null unboxes and throws, messageNum stays 0 and the badge is
                // hidden.
                try {
                    messageNum = JSON.parseObject(messageNumResult.getData()).getInteger("data");
                } catch (Exception e) {

                }
                if (messageNum > 0) {
                    // Counts above 99 show 99+, e.g. 150 displays 99+ and 42 displays 42;
                    // userFragment still receives the exact count.
                    if (messageNum > 99) {
                        badgeView.setText("99+");
                    } else {
                        badgeView.setText(String.valueOf(messageNum));
                    }
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                userFragment.setMessageNum(messageNum);
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横屏时全屏显示
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        } else {
            setFullScreen(false);
        }
    }

    /**
     * 设置是否全屏
     */
    private void setFullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The OR adds FLAG_FULLSCREEN and keeps the other window flags; the AND with its
            // complement below clears only that bit.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the unread count every time this screen resumes, but only while logged in.
        if (UserManage.isLogin()) {
            LogUtils.e("查询条数");
            callHttp(HttpUtils.messageNum(), 2, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are routed by the visible page, not by request code, so a result that arrives
        // while the goods tab is shown reaches neither fragment.
        if (fragmentViewPager.getCurrentItem() == 0) {
            deviceFragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragmentViewPager.getCurrentItem() == 2) {
            userFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
