package com.zoho.creator.zml.android.util;

/** Told when a print job of a page starts and when it has finished (written or cancelled). */
public interface PrintCallback {
    void onPrintStart();

    void onPrintFinish();
}
