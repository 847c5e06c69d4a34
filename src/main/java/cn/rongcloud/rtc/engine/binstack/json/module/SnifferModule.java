/*
 * Holds a host address with an array of delay values measured for it.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class SnifferModule {
    public String HostAddr;
    public float[] ArrayDelay;
}
