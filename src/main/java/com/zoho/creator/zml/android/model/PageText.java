package com.zoho.creator.zml.android.model;

/** A text element; its value may be replaced by the page's external data. */
public class PageText extends PageElement {

    private String text;

    public PageText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
