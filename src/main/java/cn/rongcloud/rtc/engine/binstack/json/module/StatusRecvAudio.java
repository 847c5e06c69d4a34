/*
 * Holds a received audio track's id, its user and its output level, all starting as "0"; reset
 * restores those defaults.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class StatusRecvAudio {
    public String userID;
    public String googTrackId;
    public String audioOutputLevel;

    public StatusRecvAudio() {
        audioOutputLevel = "0";
        googTrackId = "0";
        userID = "0";
    }

    public void reset() {
        audioOutputLevel = "0";
        googTrackId = "0";
        userID = "0";

    }
}
