/*
 * Tracks one request/response exchange, holding the request, the eventual response and a listener
 * that hears at most one outcome. When built by a manager it gets a sequence header and a
 * timestamp, and it is registered for timeout checks if it has a listener. sendRequest hands it to
 * the socket's send queue, or fails it at once when there is no connected socket. Responses with
 * code 0xb2 add their bodies to a saved list and refresh the timestamp. Any other code merges the
 * saved bodies and completes the exchange. Each completion path synchronizes on the key and then
 * clears _event, so the listener fires at most once.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction;

import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinBody;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

import java.util.ArrayList;

public class BinTransaction {
    private String _key;
    private BinRequest _request;
    private BinResponse _response;
    private BinTransactionManager _manager;
    /**
     * Last activity time in milliseconds, which the manager checks against its expiry window. The
     * manager's cancelling remove sets it to 0.
     */
    private long _updatetime;
    private BinTransactionEvent _event;
    private ArrayList<BinBody> _bodyList;
    private Object _stateObject;
    private BinTransaction _stateTransaction;

    public void setTransactionDateTime(long datetime){
        _updatetime =datetime;
    }

    BinTransaction(BinTransactionManager manager, BinRequest request, BinTransactionEvent event){
        _manager=manager;
        _request =request;
        // A request that already carries a sequence header keeps it. A new header is added only
        // when a manager exists.
        if(_manager!=null&&_request.Csequence==null) {
            _request.addHeader(_manager.getCseqHeader());
        }
        _updatetime = System.currentTimeMillis();
        _event =event;
        _key =request.getKey();

        StringBuilder strBuilder = new StringBuilder(256);
        strBuilder.append("Method: [");
        strBuilder.append(_request.getMethod());
        strBuilder.append("]; key:[");
        strBuilder.append(_key);
        strBuilder.append("]");
        System.out.println("CinStack CreateTransaction");
    }

    public void removeKey(){
        if(_manager!=null&&_key!=null) {
            _manager.remove(_key,false);
        }
    }

    public BinRequest request(){
        return _request;
    }
    public BinResponse response(){
        return _response;
    }

    public void setResponse(BinResponse response){
        _response = response;
    }

    /**
     * A null request does nothing. Without a connected socket the listener is told of the failure
     * on the calling thread and then cleared, so a later timeout or response cannot fire it again.
     */
    public synchronized void sendRequest() {

        if(_request!=null) {
            if(_manager!=null&&_manager.getSocket()!=null&&_manager.getSocket().isConnected()){
                _manager.getSocket().send(this);
            }else{
                synchronized (_key) {
                    if (_event != null) {
                        _event.onSendFailed(this);
                        _event = null;
                    }
                }
            }
        }
    }

    public void sendResponse(byte responsecode){
        sendResponse(new BinResponse(_request, responsecode));
    }

    /**
     * The response is recorded even with no connected socket, in which case nothing is sent and no
     * failure is reported. It is written directly with sendTo, not through the send queue.
     */
    public void sendResponse(BinResponse response){
        if(response!=null) {
            _response = response;
            if (_manager != null && _manager.getSocket() != null && _manager.getSocket().isConnected()) {
                _manager.getSocket().sendTo(_response);
            }
        }
    }

    /**
     * Example: updated at 1000 ms and checked at 6500 ms with a 5000 ms window gives 5500 > 5000,
     * so it is expired.
     */
    boolean isExpired(long millionSeconds){
        return    (System.currentTimeMillis() - _updatetime)>millionSeconds;
    }

    void update(){
        _updatetime = System.currentTimeMillis();
    }

    public String getKey() {
        return _key;
    }

    public void saveBodies(ArrayList<BinBody> bodies){
        if (_bodyList == null){
            _bodyList = new ArrayList<>();
        }
        _bodyList.addAll(bodies);
    }

    public void receiveResponse(BinResponse response){
        // an update time of 0 marks a transaction that was already removed
        if(_updatetime==0){
            return;
        }
        _response =response;

        System.out.println("CinStack ResponseReceived. TransactionKey:\r\n"+_key);
        System.out.println("CinStack ResponseReceived. TransactionKey:\r\n"+ _response);


        // partial response: collect the bodies and keep waiting for the rest
        if(response.isResponseCode((byte)0xb2)){
            saveBodies(response.getBodys());

            update();
            // Puts it back into the manager, which restores the default wait step, while update
            // restarts the expiry window so the transaction stays pending.
            _manager.put(_key, this);
        }else{
           synchronized (_key) {
                if (_event != null) {
                    // Bodies collected from earlier partial responses are appended to the final
                    // response before the listener sees it.
                    if (_bodyList != null) {
                        _response.addBodys(_bodyList);
                    }
                    _event.onResponseReceived(this);
                    _event = null;
                }
           }
        }
    }
    public void timeOut(){
        synchronized (_key) {
            if (_event != null) {
                _event.onTimeout(this);
                _event = null;
            }
        }
    }

    public void setStateTransaction(BinTransaction stateTransaction) {
        _stateTransaction = stateTransaction;
    }

    public BinTransaction getStateTransaction() {
        return _stateTransaction;
    }

    public void setStateObject(Object object) {
        _stateObject = object;
    }

    public Object getStateObject() {
        return _stateObject;
    }

	/**
	 * Has no manager, so no sequence header is added and the transaction is never registered for
	 * timeouts. removeKey does nothing, and sendRequest always reports failure because there is no
	 * socket to find.
	 */
	public static BinTransaction create(BinRequest request, BinTransactionEvent event) {
        return new BinTransaction(null, request, event);
    }

    /**
     * Called by the send thread when sendTo returns false. It uses the same once-only guard as the
     * other outcomes.
     */
    public void onSendFailed() {
        synchronized (_key) {
            if (_event != null) {
                _event.onSendFailed(this);
                _event = null;
            }
        }
    }
}
