package com.zoho.creator.zml.android.model;

/**
 * An element of a ZML page (text, image, button, embed, snippet, panel): its id, its title and
 * whether its value comes from the page's external data.
 */
public class PageElement {

    private String elementId = "";
    private Title title;
    private Title titleInternal;
    private boolean externalData = false;

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId == null ? "" : elementId;
    }

    /** The title that the page gives the element. */
    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    /** The title that the element carries inside it (shown when the page gives none). */
    public Title getTitleInternal() {
        return titleInternal;
    }

    public void setTitleInternal(Title titleInternal) {
        this.titleInternal = titleInternal;
    }

    public boolean isExternalData() {
        return externalData;
    }

    public void setExternalData(boolean externalData) {
        this.externalData = externalData;
    }
}
