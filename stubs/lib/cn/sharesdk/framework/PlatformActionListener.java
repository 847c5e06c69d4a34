/*
 * Stand-in for ShareSDK (cn.sharesdk), which the Maven registry does not serve: a share service.
 * A platform shares through its app when that app is installed and reports the outcome to its
 * PlatformActionListener; without the app it reports an error, as the real SDK does.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
