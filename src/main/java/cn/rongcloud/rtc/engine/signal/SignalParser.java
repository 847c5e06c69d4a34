/*
 * Reads signalling JSON back into WebRTC values, using the same keys that SignalConstructor
 * writes.
 */
package cn.rongcloud.rtc.engine.signal;

import cn.rongcloud.rtc.core.IceCandidate;

import org.json.JSONObject;

/**
 * description:信令解析类
 */

public class SignalParser {
    private static final String KEY_SDP = "sdp";
    private static final String KEY_CANDIDATE = "candidate";
    private static final String KEY_LABEL = "label";
    private static final String KEY_ID = "id";

    public static IceCandidate parseCandidateFromJson(String jsonString) {
        IceCandidate candidate = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            // Malformed JSON or a missing id, label or candidate key returns null with nothing
            // logged, so callers must check for null; the type key is not checked.
            candidate = new IceCandidate(json.getString(KEY_ID), json.getInt(KEY_LABEL), json.getString(KEY_CANDIDATE));
        } catch (Exception e) {
        }
        return candidate;
    }

    public static String parseSdpFromJson(String jsonString) {
        // Returns an empty string rather than null when the JSON is malformed or lacks an sdp key.
        String sdp = "";
        try {
            JSONObject json = new JSONObject(jsonString);
            sdp = json.getString(KEY_SDP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdp;
    }

}
