/*
 * Holds a user id together with two numeric type fields.
 */
package cn.rongcloud.rtc.engine.binstack.json.module;

public class User {
    public long type;
    public String userId;
    public long talktype;
}
