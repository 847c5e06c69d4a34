/*
 * Runs a dedicated thread with its own Looper and feeds it work through a Handler. requestStart
 * launches the thread and blocks until run() has built the handler, signalled through
 * looperStartedEvent. execute, the periodic scheduling methods and executeInMainThread all refuse
 * work unless running is set. requestStop clears running and queues a quit on the looper.
 */
package cn.rongcloud.rtc.engine.binstack.util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * LooperExecutor can be used for creating a thread which looper and handler
 * functions are exposed. That is used for doing some operation on a thread
 * where handling of Looper objects are needed.
 */
public class LooperExecutor extends Thread implements Executor {
    private static final String TAG = "LooperExecutor";
    /**
     * Stays 0 until run() records the looper thread's id, so checkOnLooperThread is false before
     * start.
     */
    private long threadId;
    // Object used to signal that looper thread has started and Handler instance
    // associated with looper thread has been allocated.
    private final Object looperStartedEvent = new Object();
    /**
     * Keeps the self-rescheduling wrappers so that cancelScheduledTasks can remove them from the
     * handler queue.
     */
    private final List<Runnable> scheduledPeriodicRunnables =
            new LinkedList<Runnable>();
    private Handler handler = null;
    private Handler mainHandler = null;
    /**
     * Read and written inside synchronized methods, and also read by periodic wrappers on the
     * looper thread.
     */
    private boolean running = false;

    @Override
    public void run() {
        // Handler() binds to the calling thread's Looper, so prepare must come first or the
        // constructor throws.
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            mainHandler = new Handler(Looper.getMainLooper());
            threadId = Thread.currentThread().getId();
            // handler is assigned before notify, under the same lock the waiter holds, so the
            // woken thread sees a non-null handler.
            looperStartedEvent.notify();
            FinLog.d(TAG, "Looper thread started. id==" + threadId);
        }
        // Blocks here processing messages until the quit posted by requestStop runs.
        Looper.loop();
    }


    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        handler = null;
        // A Thread can be started only once, so calling requestStart again after requestStop
        // throws IllegalThreadStateException.
        start();
        // Wait for Hander execute to be prepared.
        synchronized (looperStartedEvent) {
            // handler is re-checked under the lock, which covers spurious wakeups and a notify
            // that happens before wait is reached.
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    FinLog.e(TAG, "Can not start looper thread");
                    running = false;
                }
            }
        }
    }

    public synchronized void requestStop() {
        if (!running) {
            return;
        }
        running = false;
        // Quitting through the queue lets tasks already posted before it run first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
                FinLog.d(TAG, "Looper thread finished.");
            }
        });
    }

    // Checks if current thread is a looper thread.
    public boolean checkOnLooperThread() {
        return (Thread.currentThread().getId() == threadId);
    }

    public synchronized void scheduleAtFixedRate(
            final Runnable command, final long periodMillis) {
        if (!running) {
            FinLog.w(TAG, "Trying to schedule task for non running executor");
            return;
        }
        // The next run is posted only after command returns, so spacing is the period plus the run
        // time; for example, a 1000 ms period with 200 ms work starts runs about 1200 ms apart.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    command.run();
                    if (!handler.postDelayed(this, periodMillis)) {
                        FinLog.e(TAG, "Failed to post a delayed runnable in the chain.");
                    }
                }
            }
        };

        scheduledPeriodicRunnables.add(runnable);
        if (!handler.postDelayed(runnable, periodMillis)) {
            FinLog.e(TAG, "Failed to post a delayed runnable.");
        }
    }

    public synchronized void cancelScheduledTasks() {
        if (!running) {
            FinLog.w(TAG, "Trying to cancel schedule tasks for non running executor");
            return;
        }
        for (Runnable r : scheduledPeriodicRunnables) {
            // The stored wrapper is the object that was posted, so removeCallbacks matches it and
            // also stops its rescheduling.
            handler.removeCallbacks(r);
        }
        scheduledPeriodicRunnables.clear();
    }

    // Schedules runnable for execution on the looper thread.
    @Override
    public synchronized void execute(final Runnable runnable) {
        if (!running) {
            FinLog.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        long tid = Thread.currentThread().getId();
        // A call made on the looper thread runs immediately, ahead of anything already queued.
        if (tid == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public synchronized void executeInMainThread(final Runnable runnable) {
        if (!running) {
            FinLog.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        // The task goes to the main thread; the running check still applies even though this
        // thread's looper is not used.
        mainHandler.post(runnable);
    }

    public static boolean isCurrentMainThread() {
        boolean isMainThread = false;
        try {
            // Returns false if the main looper cannot be obtained, since the exception is caught.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                isMainThread = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMainThread;
    }
}
