/*
 * Sends ChannelNotify requests (joined, left and offer request) for the fixed channel_id constant
 * under header 0x12, straight through the client's current socket and its transaction manager.
 * Both response callbacks only read the event and have no cases, so every result is dropped.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

public class ChannelNotifyBroker extends BaseBroker {
	//引用client底层的socket对象
	private IBinSocket _socket;
	
	public static final int EVENT_JOINED = 1;
	public static final int EVENT_LEFT = 2;
	public static final int EVENT_CREATENOTIFY = 2;
	public static final int EVENT_OFFER_REQUEST = 3;
	public static final int EVENT_SCREEN_SHARING  =  6;
	public static final int EVENT_TURN_TALKTYPE  =  7;
	public static final String channel_id = "0058123456";
	
	private String TAG = "ChannelNotifyBroker";
	
	/**
	 * Every event falls through to default; failures have no effect beyond what the base class
	 * does.
	 */
	@Override
	public void onRespNotOk(byte failedType, BinTransaction trans) {
		int event = getEvent(trans);
		switch(event) {
		default:
			break;
		}
	}

	@Override
	public void onResponseOk(BinTransaction trans, BinResponse response) {
		int event = getEvent(trans);
		switch(event) {
		default:
			break;
		}
	}
	
	public void joined(){
		_socket = _client.getSocket();
		BinRequest req = getRequest(BinRequestMethod.ChannelNotify, EVENT_JOINED);
		addHeader(req, (byte) 0x12, channel_id);
		// Without a connected socket nothing is sent; the request is logged as hex at info level
		// instead.
		if(_socket != null && _socket.isConnected()){
			_socket.getManager().create(req, this).sendRequest();
		}else{
			FinLog.i(TAG,"broker init error client == null. sendRequest:" + req.toHexString());
		}
	}
	
	public void left(){
		_socket = _client.getSocket();
		BinRequest req = getRequest(BinRequestMethod.ChannelNotify, EVENT_LEFT);
		addHeader(req, (byte) 0x12, channel_id);
		if(_socket != null && _socket.isConnected()){
			_socket.getManager().create(req, this).sendRequest();
		}else{
			FinLog.i(TAG,"broker init error client == null. sendRequest:" + req.toHexString());
		}
	}

	public void OfferRequest(){
		_socket = _client.getSocket();
		BinRequest req = getRequest(BinRequestMethod.ChannelNotify, EVENT_OFFER_REQUEST);
		addHeader(req, (byte) 0x12, channel_id);
		if(_socket != null && _socket.isConnected()){
			_socket.getManager().create(req, this).sendRequest();
		}else{
			FinLog.i(TAG,"broker init error client == null. sendRequest:" + req.toHexString());
		}
	}

}
