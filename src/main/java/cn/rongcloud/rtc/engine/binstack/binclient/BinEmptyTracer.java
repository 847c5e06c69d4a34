/*
 * A BinTracer whose info and warn overloads all do nothing, so every trace message is discarded.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

public class BinEmptyTracer extends BinTracer {
    public void info(String content) {

    }

    public void info(String key, Object object) {

    }

    public void warn(String content) {

    }

    public void warn(String key, Object object) {

    }
}
