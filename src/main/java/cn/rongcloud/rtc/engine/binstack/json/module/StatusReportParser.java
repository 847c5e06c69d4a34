/*
 * Turns one batch of WebRTC-style statistics reports into per-stream bit rates, loss rates and
 * audio levels. It then hands these to the engine's event handler and the optional debug callback.
 * parse first runs parseStatusReport, which fills a fresh StatusReport and the loss-rate fields,
 * and then reads those fields to fire the callbacks. Rates are differences between this call's
 * cumulative counters and the previous call's, kept in preStatusReport and the *_lastTime fields.
 * So each result covers the span since the previous call, and the first call reports whole totals.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.context.RongRTCContext;

import java.util.HashMap;
import java.util.Map;

public class StatusReportParser {

    /**
     * Static, so one debug listener is shared by every parser instance; when set, it gets each
     * cycle's snapshot.
     */
    public static RongRTCDebugCallbacks debugCallbacks;
    private String audioInputLevel;
    /**
     * Level per user id; entries are overwritten but never removed, so a user who stops sending
     * keeps their last level.
     */
    private HashMap<String, String> audioReceivedLevel = new HashMap<>();

    /**
     * Loss percentages for the current call, zeroed at its start.
     */
    private int packetSendLossRate = 0;
    private int packetRcvLossRate = 0;

    /**
     * Send counters are overwritten rather than summed by each sending report, so they hold the
     * last sending stream's values.
     */
    int packetsSent = 0;
    int packetsSendLost = 0;

    int packetsSent_lastTime = 0;
    int packetsSendLost_lastTime = 0;


    /**
     * Receive counters are summed across all receiving streams and reset on each call.
     */
    int packetsRcv = 0;
    int packetsRcvLost = 0;

    int packetsRcv_lastTime = 0;
    int packetsRcvLost_lastTime = 0;

    /**
     * Lookup table that turns a raw level divided by 1000 into a display level.
     */
    int currentLevel[] = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7,
            7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};

    /**
     * Previous cycle's snapshot; it starts empty, so the first cycle's differences fall back to
     * whole totals.
     */
    private StatusReport preStatusReport = new StatusReport();


    /**
     * The callbacks are made only while an engine event handler is set.
     */
    public void parse(StatsReport[] statsReports, HashMap<String, String> userIdTraceIdMap) {
        // Runs first, so the loss rates and levels read below come from this batch.
        parseStatusReport(statsReports, userIdTraceIdMap);

        // Loss callbacks need both the config flag and a handler, while the level callbacks below
        // need only a handler.
        if (RongRTCContext.ConfigParameter.enableSendLostReport && RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNetworkSentLost(packetSendLossRate);
            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onNetworkReceiveLost(packetRcvLossRate);
        }

        if (RongRTCEngine.getInstance().getRongRTCEngineEventHandler() != null) {
            // Passes the parser's own map, which later calls keep updating.
            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onAudioReceivedLevel(audioReceivedLevel);
            // audioInputLevel stays null until some batch has held a sending audio report.
            RongRTCEngine.getInstance().getRongRTCEngineEventHandler().onAudioInputLevel(audioInputLevel);
        }
    }

    private void parseStatusReport(StatsReport[] statsReports, HashMap<String, String> userIdTraceIdMap) {
        // Receive totals and both rates restart on each call, but the send counters do not, so a
        // batch with no sending stream reuses the previous ones.
        packetSendLossRate = 0;
        packetRcvLossRate = 0;
        packetsRcv = 0;
        packetsRcvLost = 0;

        StatusReport statusReportTmp = new StatusReport();
        statusReportTmp.bitRateRcv = 0;
        statusReportTmp.bitRateSend = 0;
        for (StatsReport statsReport : statsReports) {
            try {
                // Reset for each report, so a track id never carries over from the previous
                // report.
                String lastTraceId = "";

                // A report whose text holds both packetsReceived and packetsSent feeds both
                // branches below.
                if (statsReport.type.equals("ssrc")) {
                    if (statsReport.toString().contains("packetsReceived")) {
                        StatusBean statusReportRecvTmp;

                        statusReportRecvTmp = new StatusBean();
                        statusReportRecvTmp.isSend = false;

                        for (StatsReport.Value value :
                                statsReport.values) {

                            if (value.name.equals("googTrackId"))
                                lastTraceId = value.value;

                            if (value.name.equals("googCodecName"))
                                statusReportRecvTmp.codecName = value.value;

                            if (value.name.equals("mediaType"))
                                statusReportRecvTmp.mediaType = value.value;

                            if (value.name.equals("googRtt"))
                                statusReportRecvTmp.rtt = toLong(value.value);

                            // Converts the cumulative byte count to kilobits; e.g. 128000 bytes
                            // give 128000*8/1024 = 1000.
                            if (value.name.equals("bytesReceived"))
                                statusReportRecvTmp.totalBitRate = (toLong(value.value)) * 8L / 1024;//单位Kbit

                            if (value.name.equals("googFrameRateReceived"))
                                statusReportRecvTmp.frameRate = toLong(value.value);

                            if (value.name.equals("googFrameWidthReceived"))
                                statusReportRecvTmp.frameWidth = toLong(value.value);

                            if (value.name.equals("googFrameHeightReceived"))
                                statusReportRecvTmp.frameHeight = toLong(value.value);

                            if (value.name.equals("packetsLost")) {
                                statusReportRecvTmp.packetsLost = toLong(value.value);
                                packetsRcvLost += toLong(value.value);
                            }

                            if (value.name.equals("packetsReceived")) {
                                statusReportRecvTmp.packets = toLong(value.value);
                                packetsRcv += toLong(value.value);
                            }

                        }

                        // Receiving streams whose track id is not in the map are left out of the
                        // snapshot, though their packets already count toward the totals.
                        if (userIdTraceIdMap.containsKey(lastTraceId)) {
                            statusReportRecvTmp.id = userIdTraceIdMap.get(lastTraceId);
                            // Audio is detected by the "[mediaType: audio]" text in the report's
                            // string form, and anything else is treated as video.
                            if (statsReport.toString().contains("[mediaType: audio]")) {
                                if (statusReportTmp.statusAudioRcvs.get(statusReportRecvTmp.id) == null) {
                                    statusReportTmp.statusAudioRcvs.put(statusReportRecvTmp.id, statusReportRecvTmp);
                                } else {
                                    // A second stream for the same user adds the earlier entry's
                                    // bit total and lost packets into the new bean, which then
                                    // replaces it; the packet count comes from the new stream
                                    // only.
                                    statusReportRecvTmp.totalBitRate += statusReportTmp.statusAudioRcvs.get(statusReportRecvTmp.id).totalBitRate;
                                    statusReportRecvTmp.packetsLost += statusReportTmp.statusAudioRcvs.get(statusReportRecvTmp.id).packetsLost;
                                    statusReportTmp.statusAudioRcvs.put(statusReportRecvTmp.id, statusReportRecvTmp);
                                }
                            } else {
                                if (statusReportTmp.statusVideoRcvs.get(statusReportRecvTmp.id) == null) {
                                    statusReportTmp.statusVideoRcvs.put(statusReportRecvTmp.id, statusReportRecvTmp);
                                } else {
                                    statusReportRecvTmp.totalBitRate += statusReportTmp.statusVideoRcvs.get(statusReportRecvTmp.id).totalBitRate;
                                    statusReportRecvTmp.packetsLost += statusReportTmp.statusVideoRcvs.get(statusReportRecvTmp.id).packetsLost;
                                    statusReportTmp.statusVideoRcvs.put(statusReportRecvTmp.id, statusReportRecvTmp);
                                }
                            }
                        }
                    }

                    if (statsReport.toString().contains("packetsSent")) {
                        StatusBean statusBean = new StatusBean();
                        statusBean.isSend = true;
                        for (StatsReport.Value value :
                                statsReport.values) {
                            if (value.name.equals("googCodecName"))
                                statusBean.codecName = value.value;

                            if (value.name.equals("googTrackId"))
                                lastTraceId = value.value;

                            if (value.name.equals("mediaType"))
                                statusBean.mediaType = value.value;

                            if (value.name.equals("googFrameHeightSent"))
                                statusBean.frameHeight = toLong(value.value);

                            if (value.name.equals("googFrameRateSent"))
                                statusBean.frameRate = toLong(value.value);

                            if (value.name.equals("googFrameWidthSent"))
                                statusBean.frameWidth = toLong(value.value);

                            if (value.name.equals("googRtt"))
                                statusBean.rtt = toLong(value.value);

                            if (value.name.equals("bytesSent"))
                                statusBean.totalBitRate = (toLong(value.value)) * 8L / 1024;//单位Kbit

                            if (value.name.equals("packetsLost")) {
                                statusBean.packetsLost = toLong(value.value);
                                // Overwrites, so when there are several sending streams the last
                                // one read sets the counters used for the send loss rate.
                                packetsSendLost = toLong(value.value);
                            }

                            if (value.name.equals("packetsSent")) {
                                statusBean.packets = toLong(value.value);
                                packetsSent = toLong(value.value);
                            }

                        }

                        // The send bean is keyed by track id, not by user id.
                        statusBean.id = lastTraceId;

                        if (statsReport.toString().contains("[mediaType: audio]")) {
                            // After an observer cycle the previous audio send bean is null, which
                            // makes this loss rate 0 and the bit rate the whole cumulative total.
                            statusBean.packetLostRate = calculateLossRate(statusBean, preStatusReport.statusAudioSend);
                            // The audio kilobit difference is scaled by the configured percentage
                            // and truncated to a long.
                            statusBean.bitRate = Double.valueOf(calculateBitRate(statusBean, preStatusReport.statusAudioSend)
                                    * RongRTCContext.ConfigParameter.AUDIO_BITERATE_PERCENT).longValue();
                            statusReportTmp.bitRateSend += statusBean.bitRate;
                            statusReportTmp.statusAudioSend = statusBean;
                        } else {
                            statusBean.packetLostRate = calculateLossRate(statusBean, preStatusReport.statusVideoSends.get(statusBean.id));
                            statusBean.bitRate = calculateBitRate(statusBean, preStatusReport.statusVideoSends.get(statusBean.id));
                            statusReportTmp.bitRateSend += statusBean.bitRate;
                            statusReportTmp.statusVideoSends.put(statusBean.id, statusBean);
                        }
                    }
                }

                // Only the active candidate pair supplies the snapshot's round-trip time, and the
                // last such pair in the batch wins.
                if (statsReport.type.equals("googCandidatePair") && statsReport.toString().contains("[googActiveConnection: true]")) {
                    for (StatsReport.Value value :
                            statsReport.values) {
                        if (value.name.equals("googRtt")) {
                            statusReportTmp.rtt = toLong(value.value);

                        }
                    }
                }

                // Audio levels are read in a separate pass over the same ssrc report.
                if (statsReport.type.equals("ssrc") && statsReport.toString().contains("[mediaType: audio]")) {
                    if (statsReport.toString().contains("packetsReceived")) {
                        StatusRecvAudio statusReportRecv = new StatusRecvAudio();
                        for (StatsReport.Value value :
                                statsReport.values) {
                            if (value.name.equals("googTrackId")) {
                                statusReportRecv.googTrackId = value.value;
                            }

                            if (value.name.equals("audioOutputLevel")) {
                                // The raw level divided by 1000 picks a table entry; e.g. 4500
                                // gives index 4. A value past the table's end throws, and the
                                // catch skips the rest of that report.
                                int index = Integer.valueOf(value.value) / 1000;
                                statusReportRecv.audioOutputLevel = String.valueOf(currentLevel[index]);
                            }
                        }
                        // A track id missing from the map gives a null user id, which the HashMap
                        // then stores as a null key.
                        statusReportRecv.userID = userIdTraceIdMap.get(statusReportRecv.googTrackId);
                        audioReceivedLevel.put(statusReportRecv.userID, statusReportRecv.audioOutputLevel);
                    }


                    if (statsReport.toString().contains("packetsSent")) {
                        StatusAudio statusReportAudio = new StatusAudio();

                        for (StatsReport.Value value :
                                statsReport.values) {
                            if (value.name.equals("audioInputLevel")) {
                                int index = Integer.valueOf(value.value) / 1000;
                                statusReportAudio.audioInputLevel = String.valueOf(currentLevel[index]);
                            }
                        }
                        audioInputLevel = statusReportAudio.audioInputLevel;
                    }
                }
            } catch (Exception e) {
                // A failing report is skipped on its own, and anything already taken from it, such
                // as summed packet counts, stays in place.
                e.printStackTrace();
            }

        }

        // A negative difference, such as after counters restart, leaves the rate at 0. With no new
        // packets the rate is 100; e.g. 90 more received and 10 more lost give 10*100/(90+10) =
        // 10.
        if ((packetsRcv - packetsRcv_lastTime) >= 0 && (packetsRcvLost - packetsRcvLost_lastTime) >= 0) {
            if ((packetsRcv - packetsRcv_lastTime) == 0) {
                packetRcvLossRate = 100;
            } else {
                packetRcvLossRate = (packetsRcvLost - packetsRcvLost_lastTime) * 100 / ((packetsRcv - packetsRcv_lastTime) +
                        (packetsRcvLost - packetsRcvLost_lastTime));
            }
        }
        // The baselines advance even when the rate was not computed.
        packetsRcv_lastTime = packetsRcv;
        packetsRcvLost_lastTime = packetsRcvLost;


        // Send loss is computed only when both the sent and lost counts grew; otherwise it stays
        // at 0 from the reset above.
        if ((packetsSent - packetsSent_lastTime) > 0 && (packetsSendLost - packetsSendLost_lastTime) > 0) {
            packetSendLossRate = (packetsSendLost - packetsSendLost_lastTime) * 100 / ((packetsSent - packetsSent_lastTime) +
                    (packetsSendLost - packetsSendLost_lastTime));
        }
        packetsSent_lastTime = packetsSent;
        packetsSendLost_lastTime = packetsSendLost;

        long bitRateTmp = 0;
        // Receive rates are computed after the loop, because streams for the same user are merged
        // first.
        for (Map.Entry<String, StatusBean> statusBean : statusReportTmp.statusVideoRcvs.entrySet()) {
            StatusBean statusBeanTmp = statusBean.getValue();
            StatusBean statusBeanPre = preStatusReport.statusVideoRcvs.get(statusBean.getKey());

            statusBeanTmp.bitRate = calculateBitRate(statusBeanTmp, statusBeanPre);
            statusBeanTmp.packetLostRate = calculateLossRate(statusBeanTmp, statusBeanPre);

            bitRateTmp += statusBeanTmp.bitRate;
        }

        long bitRateTmpAudio = 0;
        for (Map.Entry<String, StatusBean> statusBean : statusReportTmp.statusAudioRcvs.entrySet()) {
            StatusBean statusBeanTmp = statusBean.getValue();
            StatusBean statusBeanPre = preStatusReport.statusAudioRcvs.get(statusBean.getKey());

            // The audio receive bit rate is scaled by the same configured percentage as audio
            // send.
            statusBeanTmp.bitRate = Double.valueOf(calculateBitRate(statusBeanTmp, statusBeanPre) *
                    RongRTCContext.ConfigParameter.AUDIO_BITERATE_PERCENT).longValue();
            bitRateTmpAudio += statusBeanTmp.bitRate;
            statusBeanTmp.packetLostRate = calculateLossRate(statusBeanTmp, statusBeanPre);

        }
        statusReportTmp.bitRateRcv = bitRateTmp + bitRateTmpAudio;

        //观察者下播,将音视频发送的参数清空
        if (RongRTCContext.ConfigParameter.isObserver) {
            // In observer mode the send data are dropped before reporting, and the snapshot also
            // becomes the next baseline without them.
            if (statusReportTmp.statusAudioSend != null)
                statusReportTmp.statusAudioSend = null;
            if (statusReportTmp.statusVideoSends != null && statusReportTmp.statusVideoSends.size() > 0)
                statusReportTmp.statusVideoSends.clear();
        }

        if (debugCallbacks != null) {
            debugCallbacks.onConnectionStats(statusReportTmp);
        }


        // This snapshot becomes the baseline that the next call diffs against.
        preStatusReport = statusReportTmp;

    }

    /**
     * Returns 0 for null, empty or non-numeric text, and also for values past the int range, since
     * the parse goes to an int.
     */
    private int toLong(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Loss percentage between two cycles, built from absolute differences; e.g. packets going from
     * 1000 to 1200 and lost from 50 to 60 give 100*10/(200+10) = 4 after integer division. A
     * missing bean gives 0, and no new packets give 100.
     */
    private long calculateLossRate(StatusBean statusBean, StatusBean statusBeanPre) {
        if (statusBean == null || statusBeanPre == null)
            return 0;
        long packetsLost = java.lang.Math.abs(statusBean.packets - statusBeanPre.packets);
        long packetLost = java.lang.Math.abs(statusBean.packetsLost - statusBeanPre.packetsLost);
        if (packetsLost == 0) {
            return 100;
        } else {
            return 100 * packetLost / (packetsLost + packetLost);
        }
    }

    /**
     * Kilobits gained since the previous cycle, or the whole cumulative total when there is no
     * previous bean.
     */
    private long calculateBitRate(StatusBean statusBean, StatusBean statusBeanPre) {
        if (statusBeanPre != null)
            return statusBean.totalBitRate - statusBeanPre.totalBitRate;
        else
            return statusBean.totalBitRate;

    }


    /**
     * Receives each cycle's snapshot just before it becomes the baseline.
     */
    public interface RongRTCDebugCallbacks {
        void onConnectionStats(StatusReport info);
    }
}
