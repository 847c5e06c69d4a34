package com.dalmevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalmevik.app.app.Constants;
import com.dalmevik.app.app.UserManage;
import com.dalmevik.app.entity.LoginEntity;
import com.dalmevik.app.ui.LoginActivity;
import com.dalmevik.app.ui.MainActivity;
import com.dalmevik.app.utils.CacheUtil;

import org.junit.Test;

public class AuthTest extends AppTestCase {

    @Test
    public void passwordLoginCachesTheLoginAndLoadsTheDevices() {
        MainActivity main = open(MainActivity.class);
        LoginActivity login = openNext(main, LoginActivity.class);
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        assertFalse(UserManage.isLogin());

        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        assertTrue(UserManage.isLogin());
        LoginEntity cached = CacheUtil.getObj(Constants.CACHE_LOGIN);
        assertEquals(backend.member("13800000001").getString("token"), cached.getToken());
        assertEquals(Constants.TOKEN, cached.getToken());
        final TextView counts = (TextView) main.findViewById(R.id.tv_device_counts);
        waitFor("device list", () -> "我的设备(12台)".equals(counts.getText().toString()));
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() - 1);
    }
}
