/*
 * Marks whether a binary message is a request or a response.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public enum BinMessageType {
    /** 请求消息 */
    CinRequest,
    /** 响应消息 */
    CinResponse
}
