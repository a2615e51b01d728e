package com.zoho.creator.zml.android.model;

import java.util.ArrayList;
import java.util.List;

/** A parsed ZML page: its background colour and its elements (the root panel). */
public class ZMLPage extends PagePanel {

    private int bgColor = 0xFFFFFFFF;
    private boolean isCardView = false;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /** Cards: each element of the page on a card of its own. */
    public boolean isCardView() {
        return isCardView;
    }

    public void setCardView(boolean cardView) {
        isCardView = cardView;
    }

    /** The elements, in panels too, whose values come from the page's external data. */
    public List<PageElement> getExternalDataElements() {
        List<PageElement> result = new ArrayList<>();
        collectExternal(this, result);
        return result;
    }

    public List<String> getExternalDataElementIds() {
        List<String> ids = new ArrayList<>();
        for (PageElement element : getExternalDataElements()) {
            ids.add(element.getElementId());
        }
        return ids;
    }

    /** The element with this id, in panels too, or null. */
    public PageElement findElement(String elementId) {
        return find(this, elementId);
    }

    private static PageElement find(PagePanel panel, String elementId) {
        for (PageElement element : panel.getElements()) {
            if (element.getElementId().equals(elementId)) {
                return element;
            }
            if (element instanceof PagePanel) {
                PageElement found = find((PagePanel) element, elementId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectExternal(PagePanel panel, List<PageElement> result) {
        for (PageElement element : panel.getElements()) {
            if (element.isExternalData()) {
                result.add(element);
            }
            if (element instanceof PagePanel) {
                collectExternal((PagePanel) element, result);
            }
        }
    }
}
