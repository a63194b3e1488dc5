package com.dravora.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's one pool for background work. Tasks may block (sleeps, payments, downloads), so the
 * pool grows with them instead of queueing behind them.
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    /**
     * Daemon threads: an idle worker never keeps the process (or a JVM running the app) alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPoolUtil");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The shared instance, despite the name. */
    public static ThreadPoolUtil newInstance() {
        return INSTANCE;
    }

    public void addExecuteTask(Runnable task) {
        executor.execute(task);
    }
}
