package com.zoho.creator.ui.base;

/** A screen whose background work runs in its view model's coroutines (executeAsync). */
public interface CoroutineTaskInvoker {
}
