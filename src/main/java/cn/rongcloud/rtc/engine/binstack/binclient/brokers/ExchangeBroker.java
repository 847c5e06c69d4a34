/*
 * Sends offer, answer and candidate strings between two users of a channel as Exchange requests.
 * Each request carries its kind in header 10 as one of the TYPE constants, the channel, sender and
 * receiver under headers 18, 1 and 2, and the string itself as the raw body. Responses are sorted
 * with getType; only a failed offer is logged, and no result reaches any caller.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.brokers;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequestMethod;

import java.util.HashMap;

public class ExchangeBroker extends BaseBroker{
	//引用client底层的socket对象
	private IBinSocket _socket;

	public static final int TYPE_OFFER = 1;
	public static final int TYPE_ANSWER = 2;
	public static final int TYPE_CANDIDATE = 3;
	private String TAG = "ExchangeBroker";
	/**
	 * Maps each TYPE constant to its name for log output; it is filled once in the static block.
	 */
	private static HashMap<Integer, String> types = new HashMap<Integer, String>();
	static {
		types.clear();
		types.put(TYPE_OFFER, "TYPE_OFFER");
		types.put(TYPE_ANSWER, "TYPE_ANSWER");
		types.put(TYPE_CANDIDATE, "TYPE_CANDIDATE");
	}
	public ExchangeBroker() {
		_client = BinClient.getInstance();
	}
	public void exchangAnswer(String channel_id, String from, String to,String sdp){
		_socket = _client.getSocket();
		// Created without an event argument, unlike the getRequest calls elsewhere; the kind
		// travels in header 10.
		BinRequest req = new BinRequest(BinRequestMethod.Exchange);

		addHeader(req, (byte) 10, TYPE_ANSWER);
		addHeader(req, (byte) 18, channel_id);
		addHeader(req, (byte) 1, from);
		addHeader(req, (byte) 2, to);
		// Uses the platform default charset for the bytes; a null sdp throws before anything is
		// sent.
		req.addBody(sdp.getBytes());
		if(_socket != null && _socket.isConnected()){
			_socket.getManager().create(req, this).sendRequest();
		}else{
			FinLog.e(TAG,"socket error. sendRequest: exchangAnswer");
		}
	}
	
	public void exchangOffer(String channel_id, String from, String to,String sdp){
		_socket = _client.getSocket();
		BinRequest req = new BinRequest(BinRequestMethod.Exchange);

		addHeader(req, (byte) 10, TYPE_OFFER);
		addHeader(req, (byte) 18, channel_id);
		addHeader(req, (byte) 1, from);
		addHeader(req, (byte) 2, to);
		req.addBody(sdp.getBytes());
		if(_socket != null && _socket.isConnected()){
			_socket.getManager().create(req, this).sendRequest();
		}else{
			FinLog.e(TAG,"socket error. sendRequest:  exchangOffer");
		}
	}
	public void exchangCandidate(String channel_id, String from, String to, String candidate){
		_socket = _client.getSocket();
		BinRequest req = new BinRequest(BinRequestMethod.Exchange);

		addHeader(req, (byte) 10, TYPE_CANDIDATE);
		addHeader(req, (byte) 18, channel_id);
		addHeader(req, (byte) 1, from);
		addHeader(req, (byte) 2, to);
		req.addBody(candidate.getBytes());
		if(_socket != null && _socket.isConnected()){
			_socket.getManager().create(req, this).sendRequest();
		}else{
			FinLog.e(TAG,"socket error. sendRequest: exchangCandidate");
		}
	}
	/**
	 * Only offer failures are logged, with the type name and failedType; answer and candidate
	 * failures are silent.
	 */
	@Override
	public void onRespNotOk(byte failedType, BinTransaction trans) {
		int event = getType(trans);
		switch(event){
			case TYPE_ANSWER:
				break;
			case TYPE_OFFER:
				FinLog.e(TAG,"ExchangeBroker onRespNotOk : " + types.get(event)+"    failedType= " + failedType);
				break;
			case TYPE_CANDIDATE:
				break;
			default:
		}
	}

	@Override
	public void onResponseOk(BinTransaction trans, BinResponse response) {
		int event = getType(trans);
		// Logs the numeric type for each success; the cases below do nothing further.
		FinLog.i(TAG,"ExchangeBroker onResponseOk! Event: " + event);
		switch(event){
			case TYPE_ANSWER:
				break;
			case TYPE_OFFER:
				break;
			case TYPE_CANDIDATE:
				break;
			default:
		}
	}
}
