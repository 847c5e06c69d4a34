/*
 * Login screen that signs a user in by phone number, using either a password or a captcha
 * requested for that number. A radio group flips isCaptchaLogin, and updateView restyles the one
 * shared input to match. Clicks check the phone number and then send requests through callHttp
 * with flag 0 (login) or 1 (send captcha), and onHttpSuccess switches on that flag. A successful
 * login stores the token and the login data in static Constants and the cache, posts MSG_LOGIN and
 * finishes. finish then decides whether to post MSG_EXIT.
 */
package com.dalmevik.app.ui;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.BaseEntity;
import com.dalmevik.app.entity.LoginEntity;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.dalmevik.app.ui.tab.user.HtmlActivity;
import com.dalmevik.app.ui.tab.user.UserPasswordActivity;
import com.dalmevik.app.utils.CacheUtil;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.ScreenUtil;
import com.prilaren.library.utils.SoftKeyInputUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.view.CaptchaView;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_mobile) EditText etMobile;
    @BindView(R.id.et_password) EditText etPassword;
    @BindView(R.id.iv_eye) ImageView ivEye;
    @BindView(R.id.rg_handicap) RadioGroup radioGroup;
    @BindView(R.id.captcha_view) CaptchaView captchaView;
    @BindView(R.id.parent_bottom) LinearLayout parentBottom;

    /**
     * Read by btn_login to choose loginByCaptcha or loginByPassword; it starts false and
     * updateView runs only on a radio change, so the layout's initial state must match password
     * mode.
     */
    private boolean isCaptchaLogin = false;             // 是否是验证码登录
    /**
     * Flipped on each iv_eye click, so the field alternates between plain and masked text,
     * assuming it starts masked.
     */
    private boolean isPasswordShow = false;             // 密码是否显示

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // The switch has no default, so any other checked id leaves the mode unchanged but still
        // calls updateView.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_captcha:
                        // 验证码登录
                        isCaptchaLogin = true;
                        break;
                    case R.id.rb_password:
                        // 密码登录
                        isCaptchaLogin = false;
                        break;
                }
                updateView();
            }
        });

        // The listener fires on every layout pass and compares the height of the window's root
        // view with the height of root_view.
        final View activityRootView = findViewById(R.id.root_view);
        activityRootView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 根视图与内容视图的高度差
                        int heightDiff = activityRootView.getRootView().getHeight()
                                - activityRootView.getHeight();
                        // On a 3x density screen the threshold is 600 px: a 2000 px window with
                        // root_view shrunk to 1200 px gives 800 and hides the bottom bar, while a
                        // 100 px gap keeps it visible.
                        if (heightDiff > ScreenUtil.dpToPxInt(200)) {
                            // 高度差超过200dp视为软键盘弹出, 隐藏底部布局
                            parentBottom.setVisibility(View.GONE);
                        } else {
                            parentBottom.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * One handler serves all clickable ids; the early returns on an invalid phone number send no
     * request and change no state.
     */
    @OnClick({R.id.iv_close,R.id.iv_eye, R.id.btn_login, R.id.captcha_view, R.id.tv_register, R.id.tv_forget_password, R.id.tv_service_url, R.id.tv_yszc_url})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // 清空手机号
                etMobile.setText("");

                break;
            case R.id.captcha_view:
                // 发送验证码
                String mobile = etMobile.getText().toString();
                if (!StringUtil.checkPhone(mobile)) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                    return;
                }
                // 10: 登录验证码类型
                callHttp(HttpUtils.sendCaptcha(mobile, Constants.CaptchaType.LOGIN), 1, true);
                break;
            case R.id.iv_eye:
                // 密码是否可见
                isPasswordShow = !isPasswordShow;
                if (isPasswordShow) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换后将EditText光标置于末尾
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.btn_login:
                // 登录
                String mobileStr = etMobile.getText().toString();
                String password = etPassword.getText().toString();
                if (!StringUtil.checkPhone(mobileStr)) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                    return;
                }
                // In captcha mode etPassword holds the captcha, so the same text goes to either
                // endpoint; only the phone number is validated locally.
                if (isCaptchaLogin) {
                    callHttp(HttpUtils.loginByCaptcha(mobileStr, password), 0, true);
                } else {
                    callHttp(HttpUtils.loginByPassword(mobileStr, password), 0, true);
                }
                break;
            case R.id.tv_register:
                // 注册
                GotoUtil.gotoActivity(this, RegisterActivity.class);
                break;
            case R.id.tv_forget_password:
                // 忘记密码
                GotoUtil.gotoActivityWithIntent(this, UserPasswordActivity.class, new Intent().putExtra("type", 1));
                break;
            case R.id.tv_service_url:
                // 服务协议
                GotoUtil.gotoActivityWithIntent(this, HtmlActivity.class, new Intent().putExtra("title", "服务协议").putExtra("type", "50"));
                break;
            case R.id.tv_yszc_url:
                // 隐私政策
                GotoUtil.gotoActivityWithIntent(this, HtmlActivity.class, new Intent().putExtra("title", "隐私政策").putExtra("type", "30"));
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        BaseEntity<LoginEntity> data;
        switch (flag) {
            case 0:
                // 登录
                data = JSON.parseObject(response, new TypeReference<BaseEntity<LoginEntity>>() {
                });
                // The flag and token are set and the data cached under key login before the event
                // is posted, so handlers reacting to MSG_LOGIN can already read Constants.TOKEN.
                Constants.IS_LOGIN = true;
                Constants.TOKEN = data.getData().getToken();
                CacheUtil.putObj("login", data.getData());
                // MSG_LOGIN makes MainActivity return to the device tab and refresh the version and
                // message count.
                sendEvent(Constants.MSG_LOGIN);
                finish();
                break;
            case 1:
                // 登录界面发送验证码
                captchaView.start();
                ToastUtils.showShortToast("验证码发送成功");
                break;
        }
    }

    /**
     * 更新视图
     */
    private void updateView() {
        // Both modes share etPassword and only the hint changes; captcha mode shows the captcha
        // button and hides the eye toggle, and password mode does the reverse.
        etPassword.setHint(isCaptchaLogin ? "请输入验证码" : "请输入密码");
        captchaView.setVisibility(isCaptchaLogin ? View.VISIBLE : View.GONE);
        ivEye.setVisibility(isCaptchaLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // 关闭键盘
        SoftKeyInputUtil.closeKeybord(this);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // This runs after a successful login and on back press. If UserManage still reports no
        // login, MSG_EXIT makes MainActivity close everything except this screen.
        super.finish();
        if (!UserManage.isLogin()) {
            // 未登录则通知退出APP
            LogUtils.e("通知退出APP");
            sendEvent(Constants.MSG_EXIT);
        }
        // Cleared on every finish, after login or on back press, which pairs with MainActivity
        // setting it true before it opens this screen.
        Constants.IS_IN_LOGIN_ACTIVITY = false;
    }
}
