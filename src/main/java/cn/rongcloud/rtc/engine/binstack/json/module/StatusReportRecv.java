/*
 * Holds a received video stream's decoder, frame and packet statistics as strings.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class StatusReportRecv {
    public String googDecodeMs;
    public String googCurrentDelayMs;
    public String googFrameRateOutput;
    public String googFrameRateDecoded;
    public String googFrameRateReceived;
    public String googFrameWidthReceived;
    public String googFrameHeightReceived;
    public String googTrackId;
    public String googCodecName;
    public String packetsReceived;
    public String packetsLost;

    /**
     * Sets every field to "0" except googTrackId and googCodecName, which keep their values.
     */
    public void reset(){
        googDecodeMs = "0";
        googCurrentDelayMs = "0";
        googFrameRateOutput = "0";
        googFrameRateDecoded = "0";
        googFrameRateReceived = "0";
        googFrameWidthReceived = "0";
        googFrameHeightReceived = "0";
        packetsReceived = "0";
        packetsLost = "0";
    }
}
