package com.zoho.creator.framework.model.components.page;

/**
 * An HTML tag of a page that embeds a component: the query string that the embedded component
 * is opened with.
 */
public class ZCHtmlTag {

    private String queryString;

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
}
