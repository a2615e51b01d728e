package com.zoho.creator.framework.model.components;

/**
 * A form, report or page of an application, as its section list names it.
 */
public class ZCComponent {

    private ZCComponentType type = ZCComponentType.UNKNOWN;

    private String queryString;

    public ZCComponentType getType() {
        return type;
    }

    /** The query string that a link to this component carries. */
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
}
