package com.zoho.creator.ui.base;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The app's background tasks (T is the task's result) and the executors they run on.
 */
public class ZCAsyncTask<T> {

    /** Runs tasks one after another, in the order they were handed in. */
    public static final Executor ZC_SERIAL_ASYNC_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    private volatile boolean cancelled = false;

    /** Marks the task cancelled; false when it already was. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasRunning = !cancelled;
        cancelled = true;
        return wasRunning;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
