/*
 * Holds app-wide values. Cache keys are used with CacheUtil, integer message codes are carried by
 * CommonEvent, and type codes are grouped in nested classes. A few mutable static fields hold
 * global state: TOKEN, IS_LOGIN and IS_APP_TO_BACKGROUND, written by App and UserManage.
 */
package com.dalmevik.app.app;

public class Constants {

    public static boolean DEBUG = false;


    public static final String RONGYUN_RTC_CMP_URL = "rtccmp.ronghub.com:80";
    public static final String TOKEN_SERVER_URL_EXTERNAL = "https://api.blinkcloud.cn:8800/token";

    /**
     * 测试视频流地址
     */
    public static final String TEST_VIDEO_URL = "rtmp://live.hkstv.hk.lxdns.com/live/hks1";

    public static final int PAGE_START = 1;

    /**
     * Loaded from the cached login at startup and set back to null by UserManage.logout; a null
     * value makes UserManage.isLogin return false.
     */
    public static String TOKEN = null;

    /**
     * Set at startup from whether CACHE_LOGIN exists; cleared by UserManage.logout.
     */
    public static boolean IS_LOGIN = false;

    /**
     * Written only by App's lifecycle callbacks, at the same moment they post
     * MSG_APP_FROM_BACKGROUND_TO_FOREGROUND or MSG_APP_FROM_FOREGROUND_TO_BACKGROUND.
     */
    public static boolean IS_APP_TO_BACKGROUND = false;

    public static boolean IS_IN_LOGIN_ACTIVITY = false;
    public static int CURRENT_TAB = 0;

    public static int LANGUAGE = 0;//设置语言标识


    /**
     * 验证码类型
     */
    public static class CaptchaType {
        public static final int LOGIN = 10;//登录
        public static final int REGISTER = 20;//注册
        public static final int PASSWORD = 30;//修改/找回/设置密码
    }

    /**
     * 视频状态
     */
    public static class VideoStatus {

        public static final int PLAY = 10;//在播放

        public static final int STOP = 40;//已停止播放
    }


    /**
     * Key for the cached UserInfoEntity, which UserManage reads for role checks.
     */
    public static final String CACHE_USER = "user";//用户信息缓存

    /**
     * Key for the cached LoginEntity, from which UserManage reads the token, id, mobile and member
     * type.
     */
    public static final String CACHE_LOGIN = "login";//登录信息缓存

    public static final String CACHE_VOLUME_OPEN = "volume_open";//是否开启静音

    public static final String CACHE_FIRST_OPEN_APP = "first_open_app";//是否第一次打开APP


    /**
     * Message codes 0 to 11 are all distinct, so a receiver can tell them apart by value alone.
     */
    public static final int MSG_TAB_DEVICE = 0;

    public static final int MSG_TAB_GOODS = 1;

    public static final int MSG_TAB_USER = 2;

    public static final int MSG_EXIT = 3;//退出登录

    public static final int MSG_LOGIN = 4;//重新登录

    public static final int MSG_LOGOUT = 5;//退出登录

    public static final int MSG_USER_CHANGED = 6;//重置用户

    public static final int MSG_CHANGE_LANGUAGE = 7;//修改语言

    public static final int MSG_APP_FROM_BACKGROUND_TO_FOREGROUND = 8;

    public static final int MSG_APP_FROM_FOREGROUND_TO_BACKGROUND = 9;

    public static final int MSG_SEND_ROOM = 10;

    public static final int MSG_SCAN_BIND_SUCCESS = 11;

}
