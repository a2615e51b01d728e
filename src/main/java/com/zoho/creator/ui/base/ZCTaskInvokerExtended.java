package com.zoho.creator.ui.base;

/**
 * A task invoker whose work gets its progress layout and the task (to check for cancellation),
 * and whose result step gets the progress layout.
 */
public interface ZCTaskInvokerExtended extends ZCTaskInvoker {
    void doInBackground(int progressbarId, ZCAsyncTaskHelper zcAsyncTaskHelper) throws com.zoho.creator.framework.exception.ZCException;

    void onPostExecute(int progressbarId);

    /** The view under which the task's progress and reload layouts are found. */
    android.view.View getContentView();
}
