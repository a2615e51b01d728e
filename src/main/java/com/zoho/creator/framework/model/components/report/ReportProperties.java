package com.zoho.creator.framework.model.components.report;

/**
 * How a report is shown where it is embedded (in a page): whether it scrolls its records by
 * itself.
 */
public class ReportProperties {

    private boolean isAutoScrollingEnabled = false;

    public boolean isAutoScrollingEnabled() {
        return isAutoScrollingEnabled;
    }

    public void setAutoScrollingEnabled(boolean autoScrollingEnabled) {
        isAutoScrollingEnabled = autoScrollingEnabled;
    }
}
