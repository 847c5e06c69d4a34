/*
 * Callbacks for social events, each identified by a call id: incoming and approved friend
 * requests, friend deletions, new topics, and an attentive event that carries an event number, a
 * publisher and a list of message bodies.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;

import java.util.ArrayList;

public interface BinClientSocialEvent {
    public void onAddFriendReceived(long callId,String fromId,String msg,long time);

    public void onApproveAddFriendReceived(long callId,String fromId,long time);

    public void onDeleteFriendReceived(long callId);

    public void onSocialApproveAddFriend(long callId);

    public void onNewTopicReceived(long callId,long topicId,String topic);

    public void onAttentiveReceived(int event,long callId,long publisher,ArrayList<BinBody> bodies);
}
