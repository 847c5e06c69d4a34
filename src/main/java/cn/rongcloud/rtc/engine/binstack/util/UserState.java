/*
 * Holds one user's ID, name, talk type and screen-sharing status. The constructor and setters
 * store each value exactly as given, with no checks, and the getters return it.
 */
package cn.rongcloud.rtc.engine.binstack.util;

public class UserState {
    private String userID;
    private String userName;
    private long talkType;
    private int screenSharingStatus;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getScreenSharingStatus() {
        return screenSharingStatus;
    }

    public void setScreenSharingStatus(int screenSharingStatus) {
        this.screenSharingStatus = screenSharingStatus;
    }

    public long getTalkType(){
        return talkType;
    }

    public void setTalkType(long talkType){
        this.talkType = talkType;
    }

    public String getUserName(){
        return userName;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    public UserState(String userID, String userName, long talkType , int screenSharingStatus) {
        this.userID = userID;
        this.talkType =talkType;
        this.screenSharingStatus = screenSharingStatus;
        this.userName = userName;
    }

}
