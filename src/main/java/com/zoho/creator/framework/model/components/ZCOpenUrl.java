package com.zoho.creator.framework.model.components;

/**
 * An open-URL action that a script of a component returns: the URL to open, the window to
 * open it in ("same window", "new window", "iframe", ...) and, for an iframe, its name.
 */
public class ZCOpenUrl {

    private final String openUrlValue;
    private final String openUrlWindowType;
    private final String openUrlWindowName;

    public ZCOpenUrl(String openUrlValue, String openUrlWindowType, String openUrlWindowName) {
        this.openUrlValue = openUrlValue;
        this.openUrlWindowType = openUrlWindowType;
        this.openUrlWindowName = openUrlWindowName;
    }

    public String getOpenUrlValue() {
        return openUrlValue;
    }

    public String getOpenUrlWindowType() {
        return openUrlWindowType;
    }

    public String getOpenUrlWindowName() {
        return openUrlWindowName;
    }
}
