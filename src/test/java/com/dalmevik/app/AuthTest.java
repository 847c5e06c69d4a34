/*
 * Drives the sign-in flows through real screens against the test backend: password and code login,
 * registration, password reset and change, logout, and a login the backend no longer accepts. Each
 * test starts from MainActivity, which opens LoginActivity while nobody is logged in, and then
 * follows each newly started screen with openNext. Results are checked both in the app's state
 * (UserManage, CacheUtil, toasts) and in the member records the backend keeps. Verification codes
 * are read back from the backend, keyed by mobile and a type number, since no SMS is sent.
 */
package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.LoginEntity;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.ui.RegisterActivity;
import com.dalmevik.app.ui.tab.user.MessageActivity;
import com.dalmevik.app.ui.tab.user.UserCenterActivity;
import com.dalmevik.app.ui.tab.user.UserPasswordActivity;
import com.dalmevik.app.utils.CacheUtil;

import org.junit.Test;

import java.time.Duration;

public class AuthTest extends AppTestCase {

    /** Asks for a verification code on screen and reads the one the backend sent. */
    private String code(android.app.Activity screen, String mobile, int type) {
        // The type argument is 20 for registration and 30 for reset and change, as the tests below
        // pass it; code login reads its code directly with 10.
        click(screen, R.id.captcha_view);
        // The code exists only after the send request completes, so this polls until the backend
        // has recorded it.
        waitFor("code", () -> backend.codeFor(mobile, type) != null);
        return backend.codeFor(mobile, type);
    }

    @Test
    public void passwordLoginCachesTheLoginAndLoadsTheDevices() {
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password leaves the user logged out and only shows this toast; the same screen
        // is reused for the retry.
        waitForToast("密码错误");
        assertFalse(UserManage.isLogin());

        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        assertTrue(UserManage.isLogin());
        LoginEntity cached = CacheUtil.getObj(Constants.CACHE_LOGIN);
        // The cached login, the backend's token for that member and Constants.TOKEN must all agree
        // after login.
        assertEquals(backend.member("13800000001").getString("token"), cached.getToken());
        assertEquals(Constants.TOKEN, cached.getToken());
        final TextView counts = (TextView) main.findViewById(R.id.tv_device_counts);
        // The header counts all 12 devices, while the adapter's item count is one more than the
        // ten rows of the first page.
        waitFor("device list", () -> "我的设备(12台)".equals(counts.getText().toString()));
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() - 1);
    }

    @Test
    public void captchaLoginUsesTheCodeTheServerSent() {
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        click(login, R.id.rb_captcha);
        type(login, R.id.et_mobile, "13800000002");
        click(login, R.id.captcha_view);
        waitForToast("验证码发送成功");
        // The countdown goes on after the button leaves the window and comes back.
        TextView countdown = (TextView) login.findViewById(R.id.captcha_view);
        // The countdown text before detaching, compared two simulated seconds later.
        String shown = countdown.getText().toString();
        ViewGroup row = (ViewGroup) countdown.getParent();
        int at = row.indexOfChild(countdown);
        row.removeView(countdown);
        row.addView(countdown, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown.equals(countdown.getText().toString()));
        assertFalse(countdown.isEnabled());
        // Picks a code that is certainly wrong: 111111 if the real one happens to be 000000,
        // otherwise 000000.
        type(login, R.id.et_password, "000000".equals(backend.codeFor("13800000002", 10)) ? "111111" : "000000");
        click(login, R.id.btn_login);
        waitForToast("验证码错误");

        type(login, R.id.et_password, backend.codeFor("13800000002", 10));
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        // This mobile comes back from the backend with member type 20.
        assertEquals(Integer.valueOf(20), UserManage.getMemberType());
    }

    @Test
    public void aRegisteredMobileCanLogIn() {
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        click(login, R.id.tv_register);
        // Registration is opened on top of the login screen, so once it finishes, the same login
        // screen is used again below.
        RegisterActivity register = openNext(login, RegisterActivity.class);
        type(register, R.id.et_mobile, "13912345678");
        type(register, R.id.et_captcha, code(register, "13912345678", 20));
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_password_confirm, "secret1");
        click(register, R.id.btn_ok);
        waitFor("registered", register::isFinishing);
        waitForToast("注册成功, 请登录");

        type(login, R.id.et_mobile, "13912345678");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        assertEquals("13912345678", UserManage.getMobile());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() {
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        click(login, R.id.tv_forget_password);
        UserPasswordActivity reset = openNext(login, UserPasswordActivity.class);
        // The same activity handles reset and change; its title tells the modes apart (here the
        // reset title, 修改密码 in the change test).
        assertEquals("找回密码", ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
        type(reset, R.id.et_mobile, "13800000003");
        type(reset, R.id.et_captcha, code(reset, "13800000003", 30));
        type(reset, R.id.et_password, "newpass");
        type(reset, R.id.et_password_confirm, "newpass");
        click(reset, R.id.btn_ok);
        waitFor("reset", reset::isFinishing);

        type(login, R.id.et_mobile, "13800000003");
        type(login, R.id.et_password, "newpass");
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
    }

    @Test
    public void changedPasswordSendsTheUserBackToLogin() {
        MainActivity main = logIn("13800000001", "123456");
        // UserCenterActivity is opened directly rather than through a tab, while main stays open
        // underneath.
        UserCenterActivity center = open(UserCenterActivity.class);
        click(center, R.id.parent_password);
        UserPasswordActivity change = openNext(center, UserPasswordActivity.class);
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.tv_title)).getText().toString());
        // In change mode the mobile is prefilled from the logged-in user.
        assertEquals("13800000001", ((TextView) change.findViewById(R.id.et_mobile)).getText().toString());
        type(change, R.id.et_captcha, code(change, "13800000001", 30));
        type(change, R.id.et_password, "changed");
        type(change, R.id.et_password_confirm, "changed");
        click(change, R.id.btn_ok);
        waitFor("changed", change::isFinishing);
        // Finishing the change also closes the user center and clears the local login.
        assertTrue(center.isFinishing() && !UserManage.isLogin());
        assertEquals("changed", backend.member("13800000001").getString("password"));
        // The login screen is started from the change screen, not from main.
        LoginActivity login = openNext(change, LoginActivity.class);
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_password, "changed");
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        // Main must survive the whole change-and-relogin sequence.
        assertTrue("main finishing", !main.isFinishing());
        assertTrue("not logged in", UserManage.isLogin());
    }

    @Test
    public void logOutFromTheMyTabClearsTheLogin() {
        MainActivity main = logIn("13800000001", "123456");
        click(main, R.id.rb_user);
        // Logout asks for confirmation first; confirm presses the dialog's positive button.
        click(main, R.id.btn_logout);
        confirm();
        waitFor("logged out", () -> !UserManage.isLogin());
        assertNull(CacheUtil.getObj(Constants.CACHE_LOGIN));
        openNext(main, LoginActivity.class);
        // Logout is also sent to the backend, which drops the member's token.
        assertNull(backend.member("13800000001").getString("token"));
    }

    @Test
    public void anExpiredLoginEndsAtTheLoginScreen() {
        MainActivity main = logIn("13800000001", "123456");
        // The backend forgets the token while the app still holds it, so the next authenticated
        // request is refused.
        backend.member("13800000001").remove("token");
        MessageActivity messages = open(MessageActivity.class);
        waitFor("logged out", () -> !UserManage.isLogin());
        waitForToast("登录已失效，请重新登录");
        // The refusal logs the user out, shows the toast and starts the login screen from the
        // screen that made the request.
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
