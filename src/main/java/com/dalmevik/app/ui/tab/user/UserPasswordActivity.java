/*
 * Resets the password using a mobile number, an SMS captcha and a new password entered twice. The
 * same screen serves both the modify and the retrieve flow, chosen by the "type" intent extra.
 * Tapping the captcha view requests a code (flag 0 is the reset, flag 1 the captcha).
 * onHttpSuccess tells them apart by flag. After a successful reset a logged-in user is logged out
 * and sent to login; the screen then closes.
 */
package com.dalmevik.app.ui.tab.user;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.ToastUtils;
import com.dalmevik.app.R;
import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.http.HttpUtils;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.ui.base.BaseActivity;
import com.prilaren.library.utils.GotoUtil;
import com.prilaren.library.utils.StringUtil;
import com.prilaren.library.view.CaptchaView;

public class UserPasswordActivity extends BaseActivity {

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.captcha_view)
    CaptchaView captchaView;
    @BindView(R.id.et_captcha)
    EditText etCaptcha;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password_confirm)
    EditText etPasswordConfirm;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initView() {
        int type = getIntent().getIntExtra("type", 0);
        // Type 0, also the default when the extra is absent, gives the modify-password title; any
        // other value gives the retrieve-password title.
        setTitleBar(type == 0 ? "修改密码" : "找回密码");
        String mobile = UserManage.getMobile();
        // When a stored mobile number exists it is filled in and focus moves to the captcha field,
        // the next thing the user has to enter.
        if (!StringUtil.isEmpty(mobile)) {
            etMobile.setText(mobile);
            etCaptcha.requestFocus();
        }
    }

    @OnClick({R.id.captcha_view, R.id.btn_ok})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String mobile = etMobile.getText().toString();
                String captcha = etCaptcha.getText().toString();
                String password = etPassword.getText().toString();
                String passwordConfrim = etPasswordConfirm.getText().toString();
                // The phone format is checked before the passwords are compared, so a bad number
                // is reported first; either failure shows a toast and sends no request.
                if (!StringUtil.checkPhone(mobile)) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                    return;
                }
                if (!password.equals(passwordConfrim)) {
                    ToastUtils.showShortToast("两次密码输入不一致");
                    return;
                }
                // The captcha text is sent as typed, and the server's answer decides whether it is
                // accepted.
                callHttp(HttpUtils.forgetPassword(mobile, password, captcha), 0, true);
                break;
            case R.id.captcha_view:
                // A captcha is requested only for a mobile number that passes the same format
                // check as the reset.
                mobile = etMobile.getText().toString();
                if (!StringUtil.checkPhone(mobile)) {
                    ToastUtils.showShortToast("手机号码格式不正确");
                    return;
                }
                callHttp(HttpUtils.sendCaptcha(mobile, Constants.CaptchaType.PASSWORD), 1, true);
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int flag, String response) {
        switch (flag) {
            case 0:
                ToastUtils.showShortToast("重置密码成功, 请重新登录");
                // A logged-in user is logged out and sent back to login because the password
                // changed; the screens above the home screen close.
                if (Constants.IS_LOGIN) {
                    // The logout event is sent before the stored user is cleared, so listeners run
                    // while the user data is still present.
                    sendEvent(Constants.MSG_LOGOUT);
                    UserManage.logout();
                    killAll(MainActivity.class);
                    GotoUtil.gotoActivity(this, LoginActivity.class);
                }
                // The screen closes after a successful reset in both cases, logged in or not.
                finish();
                break;
            case 1:
                // The captcha view is started only after the server confirms the code was sent,
                // not when it is tapped.
                captchaView.start();
                ToastUtils.showShortToast("验证码发送成功");
                break;
        }
    }

    @Override
    protected void onHttpFailure(int flag, String code, String message) {
        super.onHttpFailure(flag, code, message);
    }
}
