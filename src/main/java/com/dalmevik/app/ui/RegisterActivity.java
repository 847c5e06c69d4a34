/*
 * Registration screen: it checks the phone number, asks the server to send a registration captcha,
 * and submits phone, password and captcha to create the account. Requests use flag 0 for register
 * and 1 for sending the captcha, and onHttpSuccess matches on that flag. A successful registration
 * shows a prompt to log in and closes the screen.
 */
package com.dalmevik.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.R;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.base.BaseActivity;
import com.dalmevik.app.ui.tab.user.HtmlActivity;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.view.CaptchaView;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.et_mobile) EditText etMobile;
    @BindView(R.id.et_captcha) EditText etCaptcha;
    @BindView(R.id.et_password) EditText etPassword;
    @BindView(R.id.et_password_confirm) EditText etPasswordConfirm;
    @BindView(R.id.captcha_view) CaptchaView captchaView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setTitleBar("注册");
    }

    @OnClick({R.id.btn_ok, R.id.captcha_view, R.id.tv_service_url, R.id.tv_yszc_url})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // 确定
                String mobile = etMobile.getText().toString();
                String captcha = etCaptcha.getText().toString();
                String password = etPassword.getText().toString();
                String passwordConfrim = etPasswordConfirm.getText().toString();
                // The checks run in order, phone format first and then the password match, and
                // stop at the first failure; the captcha text is sent as entered.
                if (!StringUtil.checkPhone(mobile)) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                    return;
                }
                if (!password.equals(passwordConfrim)) {
                    showSuccessToast("两次密码输入不一致");
                    return;
                }
                callHttp(HttpUtils.register(mobile, password, captcha), 0, true);
                break;
            case R.id.captcha_view:
                // 发送验证码
                String mobileStr = etMobile.getText().toString();
                if (!StringUtil.checkPhone(mobileStr)) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                    return;
                }
                // 20: 注册验证码类型
                callHttp(HttpUtils.sendCaptcha(mobileStr, Constants.CaptchaType.REGISTER), 1, true);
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
        switch (flag) {
            case 0:
                // 注册
                ToastUtils.showShortToast("注册成功, 请登录");
                // Finishing returns to whichever screen opened this one, such as LoginActivity's
                // register link; no login state is set here.
                finish();
                break;
            case 1:
                // 发送验证码
                captchaView.start();
                ToastUtils.showShortToast("验证码发送成功");
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {
        // Only delegates, so the base class handles failures for both flags.
        super.onHttpFailure(flag, code, message);
    }
}
