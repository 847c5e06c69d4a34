/*
 * Holds a sending video stream's frame sizes and rates, encode time and packet counts as strings.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class StatusReportSend {
    public String googFrameWidthSent;
    public String googFrameWidthInput;
    public String googFrameHeightSent;
    public String googFrameHeightInput;
    public String googFrameRateSent;
    public String googFrameRateInput;
    public String googCodecName;
    public String googAvgEncodeMs;
    public String packetsLost;
    public String packetsSent;

    /**
     * Sets every field to "0" except googCodecName, which keeps its value.
     */
    public void reset(){
        googFrameWidthSent = "0";
        googFrameWidthInput = "0";
        googFrameRateSent = "0";
        googFrameRateInput = "0";
        googFrameHeightSent = "0";
        googFrameHeightInput = "0";
        googAvgEncodeMs = "0";
        packetsLost = "0";
        packetsSent = "0";
    }
}
