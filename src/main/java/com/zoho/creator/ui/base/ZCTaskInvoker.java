package com.zoho.creator.ui.base;

/**
 * A screen that runs a ZCAsyncTask: the work off the main thread, then the result on it, with
 * the screen's progress and reload layouts (by id) and whether errors show as a crouton.
 */
public interface ZCTaskInvoker {
    void doInBackground() throws com.zoho.creator.framework.exception.ZCException;

    void onPostExecute();

    int getProgressBarId();

    int getReloadPageId();

    void setShowCrouton(boolean showCrouton);

    boolean getShowCrouton();
}
