package com.zoho.creator.ui.base;

/** What a task's background work can ask of its ZCAsyncTask: whether it was cancelled. */
public interface ZCAsyncTaskHelper {
    boolean isCancelled();
}
