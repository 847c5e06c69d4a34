/*
 * Passes the binary client's trace lines to FinLog under the tag "BinTracer". The info methods log
 * at info level and the warn methods at warn level; the key/object forms join their arguments as
 * "key: object".
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

import cn.rongcloud.rtc.engine.binstack.util.FinLog;

/**
 * Trace output of the binary client; BinEmptyTracer drops it.
 */
public class BinTracer {
    public void info(String content) {
        FinLog.i("BinTracer", content);
    }

    public void info(String key, Object object) {
        FinLog.i("BinTracer", key + ": " + object);
    }

    public void warn(String content) {
        FinLog.w("BinTracer", content);
    }

    public void warn(String key, Object object) {
        FinLog.w("BinTracer", key + ": " + object);
    }
}
