package com.zoho.creator.ui.base;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The app's background tasks (T is the task's result) and the executors they run on.
 */
public class ZCAsyncTask<T> {

    /** Runs tasks one after another, in the order they were handed in. */
    public static final Executor ZC_SERIAL_ASYNC_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    /** The image downloads' own pool, so they do not wait behind other tasks. */
    public static final Executor zcImageAsyncExecutor = java.util.concurrent.Executors.newFixedThreadPool(3);

    private volatile boolean cancelled = false;

    /** The screen whose work this task runs; null for a task that only keeps the cancel flag. */
    private final ZCTaskInvoker invoker;
    private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;

    public ZCAsyncTask() {
        this(null);
    }

    public ZCAsyncTask(ZCTaskInvoker invoker) {
        this.invoker = invoker;
    }

    public AsyncTask.Status getStatus() {
        return status;
    }

    /**
     * Runs the invoker's work on a background thread, then (unless cancelled) its result step on
     * the main thread. The invoker's progress layout (under the fragment's view, when the invoker
     * is a fragment) shows meanwhile; a ZCAsyncTaskInterface invoker hears the end and the error.
     */
    public void execute() {
        status = AsyncTask.Status.RUNNING;
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        final int progressbarId = invoker.getProgressBarId();
        final android.view.View progress = progressView(progressbarId);
        if (progress != null) {
            progress.setVisibility(android.view.View.VISIBLE);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            com.zoho.creator.framework.exception.ZCException error = null;
            try {
                if (invoker instanceof ZCTaskInvokerExtended) {
                    ((ZCTaskInvokerExtended) invoker).doInBackground(progressbarId, this::isCancelled);
                } else {
                    invoker.doInBackground();
                }
            } catch (com.zoho.creator.framework.exception.ZCException e) {
                error = e;
            }
            final com.zoho.creator.framework.exception.ZCException exception = error;
            main.post(() -> {
                status = AsyncTask.Status.FINISHED;
                if (progress != null) {
                    progress.setVisibility(android.view.View.GONE);
                }
                if (cancelled) {
                    return;
                }
                if (exception == null) {
                    if (invoker instanceof ZCTaskInvokerExtended) {
                        ((ZCTaskInvokerExtended) invoker).onPostExecute(progressbarId);
                    } else {
                        invoker.onPostExecute();
                    }
                }
                if (invoker instanceof ZCAsyncTaskInterface) {
                    ((ZCAsyncTaskInterface) invoker).onAsyncTaskFinished(progressbarId, exception);
                }
            });
        });
    }

    private android.view.View progressView(int id) {
        if (id != 0 && invoker instanceof ZCTaskInvokerExtended && ((ZCTaskInvokerExtended) invoker).getContentView() != null) {
            return ((ZCTaskInvokerExtended) invoker).getContentView().findViewById(id);
        }
        if (id != 0 && invoker instanceof androidx.fragment.app.Fragment) {
            android.view.View root = ((androidx.fragment.app.Fragment) invoker).getView();
            return root == null ? null : root.findViewById(id);
        }
        return null;
    }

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
