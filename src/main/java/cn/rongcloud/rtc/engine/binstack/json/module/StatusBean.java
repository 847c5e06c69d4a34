/*
 * One stream's statistics for a single report cycle, sending or receiving, filled by
 * StatusReportParser.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class StatusBean {
    public int frameRate;
    public int frameWidth;
    public int frameHeight;
    public int rtt;
    public long bitRate;
    public long packetLostRate;
    public String codecName;
    public String id;
    public boolean isSend;
    public String mediaType;

    /**
     * These are cumulative totals, and StatusReportParser subtracts the previous cycle's values
     * from them to get rates.
     */
    long packets;
    long packetsLost;
    long totalBitRate;
}
