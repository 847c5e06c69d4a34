/*
 * Plain holder for the settings of a probe: target IP and port, interval, count, payload size and
 * protocol, all kept as strings. The fields are public and can also be reached through getters and
 * setters. The full constructor fills all six at once.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class SnifferNotifyModule {
    public String IP;
    public String Port;
    public String Interval;
    public String Count;
    public String PayloadSize;
    public String Protocal;


    /**
     * Leaves every field null until it is set directly or through the setters.
     */
    public SnifferNotifyModule() {
    }

    public SnifferNotifyModule(String IP, String port, String interval, String count, String payloadSize, String protocal) {
        this.IP = IP;
        Port = port;
        Interval = interval;
        Count = count;
        PayloadSize = payloadSize;
        Protocal = protocal;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getInterval() {
        return Interval;
    }

    public void setInterval(String interval) {
        Interval = interval;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getPayloadSize() {
        return PayloadSize;
    }

    public void setPayloadSize(String payloadSize) {
        PayloadSize = payloadSize;
    }

    public String getProtocal() {
        return Protocal;
    }

    public void setProtocal(String protocal) {
        Protocal = protocal;
    }
}
