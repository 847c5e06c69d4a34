/*
 * A named worker that takes BinSocketTasks from its own queue in arrival order and passes each
 * stored response to its transaction through receiveResponse. It keeps running until BinClient
 * reports that the main process has stopped.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.binclient.BinClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread for callback.
 *
 */
public class BinSocketHandlerThread extends Thread {
	public BlockingQueue<BinSocketTask> _queue = new LinkedBlockingQueue<BinSocketTask>();

	public BinSocketHandlerThread() {
		super("BinSocketHandlerThread");
	}

	public void addTask(BinSocketTask task) {
		try {
			// The queue is unbounded, so put does not wait for space; if the calling thread is
			// interrupted, the task is dropped silently.
			_queue.put(task);
		} catch (InterruptedException e) {
		}
	}

	public void clearTask() {
		_queue.clear();
	}

	@Override
	public void run() {
		BinClient.attachCurrentThreadUncatchExceptionHandler();
		while (BinClient.isMainProcessRunning()) {
			try {
				// take blocks while the queue is empty; an interrupt from the pool's stop wakes
				// it, and the loop then checks again whether the main process is running.
				BinSocketTask task = _queue.take();
				if (task != null && task.Trans != null) {
					task.Trans.receiveResponse(task.Response);
				}
			} catch (InterruptedException ex) {
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		System.out.println("----------Task STOP!!------");
	}
}
