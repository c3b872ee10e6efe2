package com.valsaria.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks off the game thread, one at a time, on a background daemon thread that never keeps
 * the game from exiting.
 */
public class AsyncExecutor {
    private static final AsyncExecutor INSTANCE = new AsyncExecutor();
    
    /**
     * A single thread runs tasks strictly in submission order, so two submitted tasks never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "valsaria-async");
        // A daemon thread lets the JVM exit even while a task is still running.
        thread.setDaemon(true);
        return thread;
    });
    
    private AsyncExecutor() {}
    
    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }
    
    /**
     * The returned future can be polled with isDone and cancelled with cancel(true), which
     * interrupts the running task.
     */
    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
