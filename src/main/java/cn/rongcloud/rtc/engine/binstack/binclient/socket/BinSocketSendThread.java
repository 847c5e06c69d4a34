/*
 * Sends outgoing transactions one at a time from a background thread. send puts each transaction
 * into an unbounded blocking queue, and run takes them in FIFO order and writes each request with
 * the socket's sendTo. A false result is reported through the transaction's onSendFailed.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;

import java.util.concurrent.LinkedBlockingQueue;

public class BinSocketSendThread extends Thread{

    LinkedBlockingQueue<BinTransaction> _queue = new LinkedBlockingQueue<>();
    IBinSocket _socket = null;

	public BinSocketSendThread(IBinSocket socket) {
        super("BinSocketSendThread");
        _socket = socket;
	}

    public void send(BinTransaction trans){
        try{
            _queue.put(trans);
        }catch (InterruptedException e){
        }
    }

    private boolean _running=true;
    /**
     * Clearing the flag alone would leave run blocked in take. The interrupt wakes it so the loop
     * re-checks _running and exits.
     */
    public void stopRunning(){
        _running=false;
        interrupt();
    }

    @Override
    public void run() {
        while (_running){
            try{
                BinTransaction trans = _queue.take();
                if (_socket.sendTo(trans.request()) == false) {
                    trans.onSendFailed();
                }
            }catch (InterruptedException e){

            }
        }
    }
}
