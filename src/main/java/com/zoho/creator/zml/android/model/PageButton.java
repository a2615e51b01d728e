package com.zoho.creator.zml.android.model;

/** A button element: its label and the action that a tap runs. */
public class PageButton extends PageElement {

    private final String label;
    private final PageAction action;

    public PageButton(String label, PageAction action) {
        this.label = label;
        this.action = action;
    }

    public String getLabel() {
        return label;
    }

    public PageAction getAction() {
        return action;
    }
}
