package com.zoho.creator.zml.android.model;

import java.util.ArrayList;
import java.util.List;

/** A panel: elements laid out one under the other (the page itself is one). */
public class PagePanel extends PageElement {

    private final List<PageElement> elements = new ArrayList<>();

    public List<PageElement> getElements() {
        return elements;
    }
}
