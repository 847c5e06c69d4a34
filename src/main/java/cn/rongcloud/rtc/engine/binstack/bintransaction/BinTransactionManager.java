/*
 * Keeps pending transactions keyed by request key and times them out from its own thread. The loop
 * waits on _lock for _step ms, which is 6000 by default and 0 once the map empties, meaning an
 * untimed wait until put notifies. It then takes a snapshot of the pending list, and each
 * transaction idle for more than 5000 ms is removed with cancel set and has its timeout fired.
 * close ends the loop, after which every remaining transaction is timed out. The class also issues
 * sequence headers and exposes the socket that transactions send through.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction;

import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinHeader;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.util.BinHashMap;
import cn.rongcloud.rtc.engine.binstack.util.BinLinkedNode;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BinTransactionManager extends Thread{
    private static final int DefaultTimeStep=6000;
    private BinHashMap<String, BinTransaction> _manager;
    private boolean _running;
    private Object _lock;
    private int _step=DefaultTimeStep;
    private IBinSocket _socket;
    private AtomicLong _cseq;

    public BinTransactionManager(IBinSocket socket){
        setName("BinTransactionManager");
        _manager = new BinHashMap<>();
        _running = true;
        _lock=new Object();
        _step=DefaultTimeStep;
        _socket=socket;
        _cseq = new AtomicLong();
    }

    /**
     * Joins the next counter value and a random UUID with a hyphen. Once the counter exceeds
     * Integer.MAX_VALUE it is reset to 0 first.
     */
    public BinHeader getCseqHeader() {
        if (_cseq.longValue() > Integer.MAX_VALUE){
            _cseq.set(0);
        }
        return new BinHeader((byte) 4, _cseq.getAndIncrement() + "-" + getUUID());
    }

    private synchronized String getUUID(){
        return UUID.randomUUID().toString();
    }

    @Override
    public void run() {

        while (_running) {

            try {
                synchronized (_lock) {
                    _lock.wait(_step);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (BinTransaction transaction : pending()) {
                if(transaction.isExpired(5000L)){
                    // Removing with cancel set zeroes the timestamp first, so a response that
                    // arrives afterwards is ignored by receiveResponse.
                    remove(transaction.getKey(),true);
                    transaction.timeOut();
                }
            }

        }

        for (BinTransaction transaction : pending()) {
            remove(transaction.getKey(), true);
            transaction.timeOut();
        }
    }

    /**
     * With isCancel set, the transaction's time becomes 0 so late responses are dropped. Emptying
     * the map sets the step to 0, which makes the next wait untimed.
     */
    public synchronized void remove(String key,boolean isCancel){
        BinLinkedNode<BinTransaction> node = _manager.remove(key);
        if(node!=null && node.object()!= null && isCancel){
            node.object().setTransactionDateTime(0);
        }
        if(_manager.length()==0){
            _step=0;
        }
    }
    /**
     * Null keys are ignored. Adding restores the 6000 ms step and notifies the timer thread, so it
     * leaves an untimed wait and resumes periodic checks.
     */
    public synchronized void put(String key, BinTransaction transaction){
        if(key!=null) {
            _manager.add(key, transaction);
            _step = DefaultTimeStep;
            synchronized (_lock) {
                _lock.notify();
            }
        }
    }

    /**
     * The pending transactions, walked under the lock that put and remove take, since the map has
     * one shared cursor. Timeouts then run outside the lock.
     */
    private synchronized ArrayList<BinTransaction> pending() {
        ArrayList<BinTransaction> transactions = new ArrayList<>();
        _manager.linkedListMoveToHead();
        BinTransaction transaction;
        while ((transaction = _manager.linkedListGet()) != null) {
            transactions.add(transaction);
        }
        return transactions;
    }

    public synchronized BinTransaction get(String key){
        return _manager.get(key);
    }

    /**
     * Only the first call has any effect. It wakes the thread, which finishes its current pass and
     * then times out everything left.
     */
    public void close(){
        if(_running) {
            _running = false;
            synchronized (_lock) {
                _lock.notify();
            }
        }
    }

    public IBinSocket getSocket(){
        return _socket;
    }

    /**
     * Only transactions with a listener are tracked. Without one a transaction is never timed out
     * or found by key.
     */
    public BinTransaction create(BinRequest request, BinTransactionEvent event) {
        BinTransaction transaction = new BinTransaction(this, request, event);
        if(event!=null) {
            put(request.getKey(), transaction);
        }
        return transaction;
    }

    /**
     * Unlike the timer, this fires each timeout before removing, so the timestamp is still live
     * while the listener runs. The removal then marks it cancelled.
     */
    public void timeoutAll() {
        for (BinTransaction transaction : pending()) {
            transaction.timeOut();
            remove(transaction.getKey(), true);
        }
    }
}
