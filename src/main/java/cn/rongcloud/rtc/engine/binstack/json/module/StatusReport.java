/*
 * Snapshot of one statistics cycle: send and receive beans keyed by id, plus summed send and
 * receive bit rates and the active connection's round-trip time.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

import java.util.HashMap;

public class StatusReport {
    public HashMap<String, StatusBean> statusVideoSends;
    public StatusBean statusAudioSend;
    public HashMap<String, StatusBean> statusVideoRcvs;
    public HashMap<String, StatusBean> statusAudioRcvs;
    public long bitRateSend;
    public long bitRateRcv;
    public int rtt;
    long bitRateTotalSend;
    long bitRateTotalRcv;

    /**
     * Starting with empty maps and a bean lets the parser look up previous-cycle entries before
     * any real cycle has run.
     */
    public StatusReport() {
        statusVideoSends = new HashMap<>();
        statusAudioSend = new StatusBean();
        statusVideoRcvs = new HashMap<>();
        statusAudioRcvs = new HashMap<>();
    }

}
