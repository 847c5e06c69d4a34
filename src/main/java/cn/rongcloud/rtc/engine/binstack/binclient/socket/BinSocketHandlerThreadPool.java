/*
 * Spreads response callbacks over a fixed set of BinSocketHandlerThreads, choosing the thread from
 * the response's sequence and To header. Responses with the same key therefore always queue on the
 * same thread and are handled in the order they were added.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinResponse;

/**
 * Thread pool for callback.
 *
 */
public class BinSocketHandlerThreadPool {
	private static BinSocketHandlerThread[] _threads;

	/**
	 * Only the first call creates and starts threads; later calls are ignored whatever length they
	 * pass, and addTask, clearTask and stop all need this to have run.
	 */
	public static void initialize(int length) {
		if (_threads == null) {
			_threads = new BinSocketHandlerThread[length];
			for (int i = 0; i < length; ++i) {
				_threads[i] = new BinSocketHandlerThread();
				_threads[i].start();
			}
		}
	}

	public static synchronized void addTask(BinResponse resp,
			BinTransaction trans) {
		BinSocketTask task = new BinSocketTask(resp, trans);
		long index = 0;
		// The first dash-separated field of Csequence must be a decimal integer, otherwise
		// Integer.valueOf throws out of addTask.
		index += (null != resp.Csequence ? Integer.valueOf(resp.Csequence
				.getString().split("-")[0]) : 0);
		index += (resp.To != null ? resp.To.getInt64() : 0);
		// Reducing modulo length spreads tasks over every thread, a negative sum included. With
		// length 4, a sum of 10 maps to thread 2.
		index = (index % _threads.length + _threads.length) % _threads.length;
		// With a negative sum, -3 and length 4 give (-3 % 4 + 4) % 4 = 1.
		int threadIndex = (int) index;
		_threads[threadIndex].addTask(task);
	}

	static synchronized void clearTask() {
		for (BinSocketHandlerThread thread : _threads) {
			thread.clearTask();
		}
	}

	public static void stop() {
		for (BinSocketHandlerThread thread : _threads) {
			// Interrupting only wakes threads blocked in take; they exit only once
			// BinClient.isMainProcessRunning returns false.
			thread.interrupt();
		}
	}
}
