/*
 * Holds one user's audio track id and its input and output levels as strings, all starting at "0".
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class StatusAudio {
    public String userID;
    public String googTrackId;
    public String audioOutputLevel;
    public String audioInputLevel;


    public StatusAudio() {
        audioOutputLevel = "0";
        googTrackId = "0";
        userID = "0";
        audioInputLevel = "0";
    }

    /**
     * Resets the user, track and output level; audioInputLevel keeps its value.
     */
    public void reset() {
        audioOutputLevel = "0";
        googTrackId = "0";
        userID = "0";

    }
}
