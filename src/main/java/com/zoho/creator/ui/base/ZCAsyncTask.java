package com.zoho.creator.ui.base;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The app's background tasks and the executors they run on.
 */
public class ZCAsyncTask {

    /** Runs tasks one after another, in the order they were handed in. */
    public static final Executor ZC_SERIAL_ASYNC_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;
}
