package com.norravo.tool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * A Handler on its own HandlerThread. destroy() drops pending work and quits the thread.
 */
public class ThreadHandler extends Handler {
    private final HandlerThread mThread;

    private ThreadHandler(HandlerThread thread) {
        super(thread.getLooper());
        mThread = thread;
    }

    public static ThreadHandler createHandler(String threadName) {
        return createHandler(threadName, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * priority is an android.os.Process thread priority, e.g. THREAD_PRIORITY_DISPLAY (-4).
     */
    public static ThreadHandler createHandler(String threadName, int priority) {
        HandlerThread thread = new HandlerThread(threadName, priority);
        thread.start();
        return new ThreadHandler(thread);
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
        mThread.quit();
    }
}
