package com.zoho.creator.zml.android.model;

/** An HTML snippet element: HTML shown in a web view of its own. */
public class PageSnippet extends PageElement {

    private final String htmlContent;

    public PageSnippet(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }
}
