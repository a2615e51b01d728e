package com.zoho.creator.zml.android.util;

/** A ZML text that cannot be read or a page that cannot be printed. */
public class ZMLException extends Exception {

    public ZMLException(String message) {
        super(message);
    }

    public String getExceptionMessage() {
        return getMessage();
    }
}
