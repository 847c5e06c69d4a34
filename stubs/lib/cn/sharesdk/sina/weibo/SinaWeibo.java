/*
 * Stand-in for ShareSDK (cn.sharesdk), which the Maven registry does not serve: a share service.
 * A platform shares through its app when that app is installed and reports the outcome to its
 * PlatformActionListener; without the app it reports an error, as the real SDK does.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.sina.weibo";
    }
}
