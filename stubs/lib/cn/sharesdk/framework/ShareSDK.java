/*
 * Stand-in for ShareSDK (cn.sharesdk), which the Maven registry does not serve: a share service.
 * A platform shares through its app when that app is installed and reports the outcome to its
 * PlatformActionListener; without the app it reports an error, as the real SDK does.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /**
     * null for a platform name this app does not share to.
     */
    public static Platform getPlatform(String name) {
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK has not been called");
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        }
        return null;
    }
}
