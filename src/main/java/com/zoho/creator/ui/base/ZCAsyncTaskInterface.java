package com.zoho.creator.ui.base;

import com.zoho.creator.framework.exception.ZCException;

/** Told when a ZCAsyncTask has finished, with the error it ended with (null on success). */
public interface ZCAsyncTaskInterface {
    void onAsyncTaskFinished(int progressbarId, ZCException exception);
}
