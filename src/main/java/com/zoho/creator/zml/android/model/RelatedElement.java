package com.zoho.creator.zml.android.model;

/** An element of the page that an action updates: it is fetched again by its id. */
public class RelatedElement {

    private final String elementId;

    public RelatedElement(String elementId) {
        this.elementId = elementId;
    }

    public String getElementId() {
        return elementId;
    }
}
