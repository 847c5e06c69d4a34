/*
 * Serialises WebRTC signalling payloads into JSON strings. An SDP becomes an object with type and
 * sdp keys, with the type enum name in lower case. An ICE candidate becomes an object with label,
 * id, a fixed type of candidate, and the candidate line. Both methods return an empty string when
 * building the JSON fails.
 */
package cn.rongcloud.rtc.engine.signal;

import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.SessionDescription;

import org.json.JSONObject;

/**
 * description: signal Constructor
 */

public class SignalConstructor {
    private static final String KEY_TYPE = "type";
    private static final String KEY_SDP = "sdp";
    private static final String KEY_CANDIDATE = "candidate";
    private static final String KEY_LABEL = "label";
    private static final String KEY_ID = "id";


    public static String constructSdp(String sdp, SessionDescription.Type type) {
        String sdpResult = "";
        try {
            JSONObject obj = new JSONObject();
            // For example, SessionDescription.Type.OFFER is written as offer; a null type throws,
            // is caught, and yields an empty string.
            obj.put(KEY_TYPE, type.name().toLowerCase());
            obj.put(KEY_SDP, sdp);
            sdpResult = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            sdpResult = "";
        }
        return sdpResult;
    }

    public static String constructCandidate(IceCandidate iceCandidate) {
        String candidateResult = "";
        try {
            JSONObject json = new JSONObject();
            // label carries the m-line index and id the media section id; SignalParser reads these
            // same keys back.
            json.put(KEY_LABEL, iceCandidate.sdpMLineIndex);
            json.put(KEY_ID, iceCandidate.sdpMid);
            json.put(KEY_TYPE, "candidate");
            json.put(KEY_CANDIDATE, iceCandidate.sdp);
            candidateResult = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            candidateResult = "";
        }

        return candidateResult;
    }
}
