package com.dravora.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one pool for background work. Tasks may block (sleeps, payments, downloads), so the
 * pool grows with them instead of queueing behind them.
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** The shared instance, despite the name. */
    public static ThreadPoolUtil newInstance() {
        return INSTANCE;
    }

    public void addExecuteTask(Runnable task) {
        executor.execute(task);
    }
}
