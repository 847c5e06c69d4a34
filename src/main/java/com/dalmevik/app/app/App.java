/*
 * Sets up shared libraries once per process and tracks whether the app is in the foreground.
 * onCreate stores the instance for getInstance and sets up utilities, crash logging, the RTC
 * engine, OkGo, Glide and ACache. It then restores login state from the cache into Constants, sets
 * up analytics and StrictMode, and registers lifecycle callbacks last. Those callbacks count
 * started minus stopped activities in count. When that count crosses between 0 and 1, they set
 * Constants.IS_APP_TO_BACKGROUND and post a CommonEvent on the default EventBus.
 */
package com.dalmevik.app.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.util.RongRtcUtils;

import com.blankj.utilcode.utils.LogUtils;
import com.blankj.utilcode.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.dalmevik.app.event.CommonEvent;
import com.dalmevik.app.utils.CacheUtil;
import com.prilaren.library.http.OkHttpUtils;
import com.prilaren.library.utils.ACache;
import com.prilaren.library.utils.CrashHandler;
import com.prilaren.library.utils.PathUtil;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import de.greenrobot.event.EventBus;

import java.io.InputStream;

public class App extends MultiDexApplication {

    /**
     * Created minus destroyed activities, changed only by the callbacks registered in
     * listeningAPP; it is static, so it is shared by every caller.
     */
    public static int activityCount = 0;
    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * Application is created.
     */
    private static App instance;

    /**
     * Started minus stopped activities; -1 means no activity has started yet since the process
     * began.
     */
    public int count = -1;


    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        ZXingLibrary.initDisplayOpinion(this);
        CrashHandler.getInstance().init(this, PathUtil.getCommonPath());
        //初始化连接融云的 context
        RongRtcUtils.init(this);
        //根据 rtccmp.ronghub.com 匹配相应的连接线路
        RongRTCEngine.init(this.getApplicationContext(), Constants.RONGYUN_RTC_CMP_URL);
        OkGo.getInstance().init(this);
        // Glide image loads keyed by GlideUrl go through the OkHttp client held by OkHttpUtils, so
        // they share that client's settings.
        Glide.get(this).register(
                GlideUrl.class,
                InputStream.class,
                new OkHttpUrlLoader.Factory(OkHttpUtils.getInstance().getmOkHttpClient()));
        mAcache = ACache.get(this);
        // IS_LOGIN depends only on whether the login key exists, while TOKEN comes from the cached
        // LoginEntity; UserManage.isLogin needs both to be set.
        Constants.IS_LOGIN = CacheUtil.hasKey(Constants.CACHE_LOGIN);
        Constants.TOKEN = UserManage.getToken();
        LogUtils.init(true, false, 'v', "kyc");

        //UMeng初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        //统计页面  这里要用手动方式显示页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Registered after login state is restored, so the first background or foreground event
        // already sees the cached login values.
        listeningAPP();
    }

    private void listeningAPP() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Trace: the first start moves -1 to 1 with no event. The last stop moves 1 to 0
                // and posts the background event. The next start moves 0 to 1 and posts the
                // foreground event. A cold launch therefore posts no foreground event, and a
                // second visible activity (1 to 2) posts nothing.
                if (count <= -1) {
                    count = 1;
                } else {
                    count++;
                    if (count == 1) {
                        Constants.IS_APP_TO_BACKGROUND = false;
                        EventBus.getDefault().post(new CommonEvent(Constants.MSG_APP_FROM_BACKGROUND_TO_FOREGROUND));
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Reaches 0 only once every started activity has been stopped, which marks the app
                // as in the background.
                count--;
                if (count == 0) {
                    Constants.IS_APP_TO_BACKGROUND = true;
                    EventBus.getDefault().post(new CommonEvent(Constants.MSG_APP_FROM_FOREGROUND_TO_BACKGROUND));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }
        });
    }

    /**
     * Static cache handle assigned in onCreate; it is null until then.
     */
    public static ACache mAcache;


}
